/*
 * Shared type code for notifications; the two shown implementations start at 0 and 1.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

public interface IAWCCNotificacion {

    int getNotificationType();
    void setNotificationType(int type);
}
