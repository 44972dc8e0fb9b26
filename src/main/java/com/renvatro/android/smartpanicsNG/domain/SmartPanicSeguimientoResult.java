/*
 * Gson-mapped wrapper for a list response, holding rows of SmartPanicSeguimiento records plus a
 * success flag and a total count.
 */
package com.renvatro.android.smartpanicsNG.domain;

import java.util.List;

public class SmartPanicSeguimientoResult {
    List<SmartPanicSeguimiento> rows;
    Boolean success;
    Long total;

    public List<SmartPanicSeguimiento> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }

}
