/*
 * Contract for the requests that read, set, update or forget the action tied to a button. Every
 * method except cancel takes a ServiceFinishedListener along with the same customer id, integer
 * imei code, imei string and language. All methods return void, so any outcome can only reach the
 * caller through that listener.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;

public interface ButtonActionService {
    /**
     * Takes no arguments, so which pending work it stops is left to each implementation.
     */
    public void cancel();

    public void getButtonAssociation(ServiceFinishedListener listener,
                                     String customerid, int imeiCode,
                                     String imei, String language);

    public void forgetAction(ServiceFinishedListener listener,
                             String customerid, int imeiCode,
                             String imei, String language);

    /**
     * Both configuration methods carry the action with its alarm code and cancel-alarm code; the
     * update variant differs only by the extra btButtonFirstAction argument.
     */
    public void setActionFirstTimeConfiguration(ServiceFinishedListener listener,
                                                String customerid, int imeiCode,
                                                String imei, String language,
                                                String action,
                                                String actionAlarmCode,
                                                String actionCancelAlarmCode);

    public void updateActionConfiguration(ServiceFinishedListener listener,
                                          String customerid, int imeiCode,
                                          String imei, String language,
                                          String action,
                                          String actionAlarmCode,
                                          String actionCancelAlarmCode,
                                          String btButtonFirstAction);

    public void getActionByImei(ServiceFinishedListener listener,
                                String customerid, int imeiCode,
                                String imei, String language);
}
