package com.renvatro.android.smartpanicsNG.service;

/**
 * Descarga la configuración de la cuenta desde el servidor; el resultado llega a
 * ServiceFinishedListener.
 */
public interface LoginService {

    /**
     * Nothing is returned; the outcome reaches only the listener.
     */
    void login(ServiceFinishedListener listener, String ip, int port, String telefono, String imei,
               String modelo, String marca, String version, String tipo, String nombre,
               String accountId, String grupoId);

    void cancel();
}
