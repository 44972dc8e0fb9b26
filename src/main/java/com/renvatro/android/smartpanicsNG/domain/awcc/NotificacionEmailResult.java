/*
 * Wraps a response page of notification mail rows with a success flag and a total count; there are
 * no setters, so only deserialization fills them.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

public class NotificacionEmailResult {

    List <AwccNotificationMail> rows;

    Boolean success;

    Long total;

    public List<AwccNotificationMail> getRows() {
        return rows;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Long getTotal() {
        return total;
    }
}
