/*
 * Holds InfoCuenta rows, a success flag and a total count, with getters only; absent values read
 * as null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ListaCuentasResult {

    public List<InfoCuenta> getRows() {
        return rows;
    }

    List<InfoCuenta> rows;

    public Boolean getSuccess() {
        return success;
    }

    Boolean success;

    public Long getTotal() {
        return total;
    }

    Long total;
}
