/*
 * Wraps a response page of Movil rows with a success flag and a total count, all filled only by
 * deserialization.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ResultMovil {

    List<Movil> rows;

    Boolean success;

    Long total;

    public List<Movil> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }
}
