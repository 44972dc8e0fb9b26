package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

/**
 * Nombre: FilePacket
 * Descripción: Representa un paquete o petición de descarga de archivos al servidor
 */
public class FilePacket implements Packet
{
    private int retries = 1;
    private SendPacketServiceListener listener;
    private String id;
    private String file;
    private String contentType;
    int priority;
    boolean sendSms;

    public FilePacket(SendPacketServiceListener listener, String name, String contentType)
    {
        this.listener = listener;
        this.priority = 0;
        // SMS fallback starts off, since a file request has nothing to send by SMS.
        this.sendSms = false;
        this.file = name;
        this.contentType = contentType;
    }

    @Override
    public int getRetries() {
        return retries;
    }

    /**
     * Establece el número de reintentos de envío del paquete
     * @param retries Numero de reintentos
     */
    @Override
    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Always returns the file name; the value stored by setId is never read.
     */
    @Override
    public String getId() {
        return file;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * Obtiene los datos del paquete a enviar
     * @return el nombre del archivo a enviar
     */
    @Override
    public String getData() {
        return file;
    }

    /**
     * Obtiene los datos del paquete a enviar
     * @return vacio, este tipo de paquetes no se registran
     */
    @Override
    public String getDataForSms() {
        // Always empty, since this packet has no SMS form.
        return "";
    }

    /**
     * Obtiene verdadero o falso si se debe enviar por sms si el envío por red falla
     * @return False por defecto, una petición de descarga de archivos no se envía por SMS
     */
    @Override
    public boolean getSendSmsOnFail() {
        // Returns the flag as stored, so a setSendSmsOnFail(true) would turn on SMS fallback with
        // the empty SMS data above.
        return sendSms;
    }

    /**
     * Establece si se debe enviar por sms si el envío por red falla
     * @param sendSms True si se debe enviar por SMS, False de otro modo. Una petición de descarga de archivos no se envía por SMS
     */
    @Override
    public void setSendSmsOnFail(boolean sendSms) {
        this.sendSms = sendSms;
    }

    @Override
    public void setListener(SendPacketServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public SendPacketServiceListener getListener() {
        return listener;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Genera un registro de intento de envío
     * Método no implementado
     */
    @Override
    public void logSendAttempt() {
    }

    /**
     * Retries are not logged for file packets.
     */
    @Override
    public void logSendRetry(int currentTry) {
    }


    /**
     * Genera un registro de envío fallido
     */
    @Override
    public void logSendFailed() {
        // The log date string is expected to hold at least 14 characters, date first then time, or
        // the substring calls throw.
        String logDateString = ToolBox.getLogDateString();
        // The file name goes into the first log field; the message, alarm and packet id fields are
        // left empty.
        new ReadWriteLog().writeOnLog( "FILE SEND Failed: " + file, logDateString.substring(0,8), logDateString.substring(8,14), "", "", "");
    }

    /**
     * Genera un registro de paquete recibido
     */
    @Override
    public void logPacketReceived()
    {
        String logDateString = ToolBox.getLogDateString();
        new ReadWriteLog().writeOnLog( "FILE RECEIVED: " + file, logDateString.substring(0,8), logDateString.substring(8,14), "", "", "");
    }

    /**
     * Genera un registro de SMS enviado
     * Método no implementado
     * @param smsSendData Datos del sms enviado
     */
    @Override
    public void logSmsReceived(String smsSendData) {

    }

    /**
     * Genera un registro de SMS de envío fallido
     * Método no implementado
     */
    @Override
    public void logSmsFailed() {

    }

    /**
     * Genera un registro de NAK recibido
     * Método no implementado
     */
    @Override
    public void logNAK() {

    }

    /**
     * Obtiene el ContentType establecido del paquete
     * @return Un string con el ConentType del paquete
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * Establece el ContentType del paquete
     * @param contentType el ContentType del paquete
     */
    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
