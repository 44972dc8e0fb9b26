/*
 * Wraps a response page of panel extra-data rows with a success flag and a total count; there are
 * no setters, so only deserialization fills them.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class PanelExtraDataResult {

    List<AwccPanelExtraData> rows;

    Boolean success;

    Long total;

    public List<AwccPanelExtraData> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }
}
