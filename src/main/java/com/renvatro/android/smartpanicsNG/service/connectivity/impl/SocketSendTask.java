/*
 * Sends the packet's data as text over a TCP socket to the reader address in the app configuration
 * and reads a short fixed-size reply. doInBackground does the connect, write and read and decides
 * success. onPostExecute then hands that flag and the reply text to the owning PacketSender. The
 * responseText field carries the reply between the two methods.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketSendTask extends SendTask {

    /**
     * Stays empty when the connection fails before a reply is read.
     */
    private String responseText = "";
    private Socket socket;

    public SocketSendTask(PacketSender sender, Packet packet) {
        super(sender, packet);
    }

    protected void onPostExecute(Boolean success) {
        packetSender.onSendTaskFinished(success, responseText);
    }

    protected Boolean doInBackground(Void... params) {

        BufferedReader bufferedReader;
        BufferedWriter bufferedWriter;

        String packetString = packet.getData();

        Log.d("SocketSender", RenvaTroApplication.getAppConfigData().getReaderIp()+"|"+RenvaTroApplication.getAppConfigData().getReaderPort());
        Log.d("SocketSender", packetString);

        // Packets over 250 characters get a longer connect timeout, a larger write buffer and a
        // shorter reply buffer. Example: a 300-character packet connects within 5000 ms, uses a
        // 50000-character buffer and reads 31 characters. A 100-character packet uses 2000 ms,
        // 20000 and 56.
        boolean large = (packetString.length() > 250);
        boolean success = true;


        try {
            InetSocketAddress socketAddress = new InetSocketAddress(RenvaTroApplication.getAppConfigData().getReaderIp(), Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()));
            // Create a socket to connect to the server
            socket = new Socket();

            /*Connect*/
            socket.connect(socketAddress, large?5000:2000);

            // Create a reader
            bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Create a writer
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()), large?50000:20000);

            bufferedWriter.write(packetString);
            bufferedWriter.flush();


            // One read call fills at most the buffer length. Positions it does not fill keep the
            // char value zero and become part of responseText.
            char[] hello = new char[large?31:56]; // Response string
            bufferedReader.read(hello);
            responseText = String.valueOf(hello);
            Log.d("SocketSender", responseText);
            // A reply containing NAK is logged on the packet, while success is decided separately
            // by the ACK check below.
            if (responseText.contains("NAK")) packet.logNAK();

            bufferedReader.close();
            bufferedWriter.close();

            // Only a reply containing ACK counts as success, and anything else makes
            // PacketSenderImpl retry.
            if (!responseText.contains("ACK")) {
                Log.e("SocketSender", "Error en conexion");
                success = false;
            }

        } catch (IOException ex) {
            // Connect timeouts and read or write errors end here and count as a failed attempt.
            Log.e("SocketSender", "Error en conexion");
            success = false;
        } finally {
            // Once a socket has been created, it is closed whether the attempt succeeded or
            // failed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Pauses half a second before reporting the result, after failures as well as
            // successes.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return success;
    }
}
