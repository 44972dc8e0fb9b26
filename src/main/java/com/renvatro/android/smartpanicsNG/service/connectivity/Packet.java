package com.renvatro.android.smartpanicsNG.service.connectivity;

/**
 * Nombre: Packet
 * Descripción: Interfaz base para todos los paquetes a enviar
 */

public interface Packet
{
    /**
     * Identifier used to match send callbacks to this packet; implementations may compute it and
     * ignore setId.
     */
    public String getId();

    /**
     * Establece el id del paquete a enviar
     * @param id el identificador del paquete
     */
    public void setId(String id);

    /**
     * Obtiene el número de reintentos de envío del paquete
     * @return numero de reintentos de envío
     */
    public int getRetries();

    /**
     * Establece el número de reintentos de envío del paquete
     * @param retries Numero de reintentos
     */
    public void setRetries(int retries);

    /**
     * Establece la prioridad del paquete a enviar
     * @param priority la prioridad de envío del paquete
     */
    public void setPriority(int priority);

    /**
     * Recupera la prioridad del paquete a enviar
     * @return la prioridad de envío del paquete
     */
    public int getPriority();

    /**
     * Obtiene los datos del paquete a enviar
     * @return Los datos del paquete a enviar
     */
    public String getData();

    /**
     * Obtiene los datos del paquete para ser enviados por SMS
     * @return Datos del paquete a enviarse por SMS
     */
    public String getDataForSms();

    /**
     * Obtiene verdadero o falso si se debe enviar por sms si el envío por red falla
     * @return True si se debe enviar por SMS si el envío por red falla
     */
    public boolean getSendSmsOnFail();

    /**
     * Establece si se debe enviar por sms si el envío por red falla
     * @param sendSms True si se debe enviar por SMS, False de otro modo
     */
    public void setSendSmsOnFail(boolean sendSms);

    /**
     * Obtiene el listener encargado de reportar el envío de los paquetes
     * @return el listener
     */
    public SendPacketServiceListener getListener();

    /**
     * Establece el listener encargado de reportar el envío de los paquetes
     * @param listener el listener para reportar
     */
    public void setListener(SendPacketServiceListener listener);

    /**
     * Genera un registro de intento de envío
     */
    public void logSendAttempt();

    /**
     * Genera un registro de reintento de envío
     * @param currentTry el número de intento
     */
    public void logSendRetry(int currentTry);

    /**
     * Genera un registro de envío fallido
     */
    public void logSendFailed();

    /**
     * Genera un registro de paquete recibido
     */
    public void logPacketReceived();

    /**
     * Genera un registro de SMS enviado
     * @param smsSendData Datos el sms enviado
     */
    public void logSmsReceived(String smsSendData);

    /**
     * Genera un registro de SMS de envío fallido
     */
    public void logSmsFailed();

    /**
     * Genera un registro de NAK recibido
     */
    public void logNAK();

    /**
     * Obtiene el ContentType establecido del paquete
     * @return un string con el contentType
     */
    public String getContentType();

    /**
     * Establece el ContentType del paquete
     * @param contentType El ContentType del paquete
     */
    public void setContentType(String contentType);
}
