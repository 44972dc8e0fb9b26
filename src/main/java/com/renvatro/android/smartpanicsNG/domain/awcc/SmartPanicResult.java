/*
 * Carries a list of SmartPanic rows with a success flag and a total count; rows can be replaced
 * through its setter, while success and total can only be read and stay null unless filled by
 * other means.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.SmartPanic;

import java.util.List;

public class SmartPanicResult {

    List<SmartPanic> rows;
    Boolean success;
    Long total;

    public List<SmartPanic> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }

    public void setRows(List<SmartPanic> rows) {
        this.rows = rows;
    }
}
