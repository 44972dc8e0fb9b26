package com.renvatro.android.smartpanicsNG.service.connectivity;

/**
 * Nombre: SendTask
 * Descripción: Clase base para las tareas que envían los paquetes por red
 */
public abstract class SendTask
{
	/**
	 * El enviador de paquetes a ejecutar
	 */
	protected PacketSender packetSender;
	/**
	 * El paquete a enviar
	 */
	protected Packet packet;

    /**
     * Crea una nueva tarea de envío de paquetes a ser ejecutado por un {@link com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender }
     * @param packetSender el enviador de paquetes que lo ejecuta.
     * @param packet el paquete a enviar
     */
    public SendTask(PacketSender packetSender, Packet packet)
	{
		this.packetSender = packetSender;
		this.packet = packet;
	}

    /**
     * Ejecuta el envío de paquetes
     */
    public void execute()
    {

    }

    /**
     * Cancela el envío de paquetes
     */
    public void cancel()
    {

    }
}
