package com.renvatro.android.smartpanicsNG.networking.http;

public interface HttpRequestListener {

    /**
     * resultado is the success flag; respuesta is the response body or error text.
     */
    void onRequestFinished(boolean resultado, String respuesta);

    /**
     * Para actualizar una barra de progreso
     * @param porcentaje
     */
    void onProgressUpdated(int porcentaje);

}
