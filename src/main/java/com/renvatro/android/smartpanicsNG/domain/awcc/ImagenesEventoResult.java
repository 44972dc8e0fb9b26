/*
 * Holds AwccImagenEvento rows with a success flag and a total count; all three are object types,
 * so absent values read as null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class ImagenesEventoResult {
    List<AwccImagenEvento> rows;

    public List<AwccImagenEvento> getRows() {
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
