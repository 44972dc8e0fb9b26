/*
 * Holds AwccMedico rows with a success flag and a total count; the boxed values read as null when
 * absent.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class MedicosResult {
    List<AwccMedico> rows;

    public List<AwccMedico> getRows() {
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
}
