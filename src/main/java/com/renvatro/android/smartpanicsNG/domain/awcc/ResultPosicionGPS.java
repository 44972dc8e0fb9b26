/*
 * Wraps a response page of GPS position rows with a success flag and a total count, all filled
 * only by deserialization.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ResultPosicionGPS {

    List<AwccPosicionGPS> rows;

    Boolean success;

    Long total;

    public List<AwccPosicionGPS> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }
}
