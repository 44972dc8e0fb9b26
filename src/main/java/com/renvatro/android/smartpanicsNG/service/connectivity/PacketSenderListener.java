package com.renvatro.android.smartpanicsNG.service.connectivity;

import java.util.List;

/**
 * Nombre: PacketSenderListener
 * Descripción: Intefaz base para recibir respuestas de envio de paquetes
 */
public interface PacketSenderListener
{
    /**
     * Este metodo es llamado cuando un paquete ha sido procesado y ha sido recibida una respuesta del servidor
     * @param response La respuesta del servidor al paquete enviado
     * @param packetId El id del paquete enviado
     */
    public void onSendComplete(String packetId, String response);

    /**
     * Este metodo es llamado para notificar el porcentaje del envio del paquete al servidor
     * @param progress Porcentaje de envio del paquete enviado
     */
    public void onSendProgress(int progress);

    /**
     * Este metodo es llamado para notificar que ha fallado el envio del paquete
     * @param packetId El id del paquete fallido
     */
    public void onSendFailed(String packetId);

    /**
     * Este metodo es llamado para notificar que debe enviarse por SMS un paquete fallido
     * @param phoneNumber Lista de numeros a los cuales notificar
     * @param smsData Datos del paquete a enviar
     */
    public void onSendSms(List<String> phoneNumber, String smsData);
}
