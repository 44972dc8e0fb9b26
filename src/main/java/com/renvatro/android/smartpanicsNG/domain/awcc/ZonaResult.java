/*
 * Read-only holder for a list of AwccZona rows, a total count and a success flag; this class has
 * no setters.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ZonaResult {

    List<AwccZona> rows;
    Long total;
    Boolean success;

    public List<AwccZona> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }
}
