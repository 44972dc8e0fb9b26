/*
 * Holds a list of Evento rows with a success flag and a total count, all of which read as null
 * when absent. Unlike the other result classes shown, it has setters, so code can build or change
 * one directly.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.Evento;

import java.util.List;

public class EventosResult {

    List<Evento> rows;

    public List<Evento> getRows() {
        return rows;
    }

    Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    Long total;

    public Long getTotal() {
        return total;
    }

    public void setRows(List<Evento> rows) {
        this.rows = rows;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTotal(Long total) {
        this.total = total;
    }
}
