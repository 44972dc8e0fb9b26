/*
 * Wraps a response page of notification rows with a success flag and a total count; there are no
 * setters, so only deserialization fills them.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class NotificacionResult {

    List <AwccNotificacion> rows;

    Boolean success;

    Long total;

    public List<AwccNotificacion> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }
}
