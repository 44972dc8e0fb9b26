/*
 * Carries a list of AwccServicioTecnico rows with a total count and a success flag; only rows has
 * a setter, so total and success stay null unless filled by other means.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ServicioTecnicoResult {

    List<AwccServicioTecnico> rows;
    Long total;
    Boolean success;

    public List<AwccServicioTecnico> getRows() {
        return rows;
    }

    public Long getTotal() {
        return total;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setRows(List<AwccServicioTecnico> rows) {
        this.rows = rows;
    }

}
