/*
 * Android service that receives geofence transition intents, matches each triggering geofence to
 * the app's stored geocerca list, and sends one alarm event packet for each accepted transition
 * through a queue created in onCreate. Each geocerca remembers the last direction it reported ("I"
 * or "E"), and a transition is sent only if it alternates with that direction; the new value is
 * saved through editGeocercas before the packet goes out. aProcesar counts packets in flight: it
 * is incremented for each send and decremented in the send listener, and the service stops itself
 * once it drops below one. Hide mode skips transition handling, and a missing server IP returns
 * early without processing.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.GeofenceHelper;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeofenceService extends Service {

    private static final String TAG = "GeofenceService";
    /**
     * Keeps the latest transition type so later log lines in sendGeofenceAlert can report it.
     */
    int geofenceTransition;
    /**
     * Shared between getGeofenceTransitionDetails, which increments it, and the listener
     * callbacks, which decrement it; it decides when the service stops.
     */
    private int aProcesar = 0;
    /**
     * Comma-separated names of geocercas sent for the current intent; reset at the start of each
     * details pass.
     */
    String names;
    private static final String EVENT_CODE_ENTER = "SPGI";
    private static final String EVENT_CODE_EXIT = "SPGE";
    private long queueId;
    /**
     * Starts as "I" and is recomputed by checkGeoFlag before every packet; it is passed as the
     * last EventPacket argument.
     */
    private String geoFlag = "I";


    public GeofenceService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        writeLogAndDebug("Geofence: Service Created");

        SendPacketService sendPacketService = SendPacketService.getInstance();
        // One queue per service instance; every packet from this service is sent on this queueId.
        queueId = sendPacketService.createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
    }

    @Override
    public void onDestroy() {

        writeLogAndDebug("Geofence: Service Destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {

        // Without a server IP nothing is processed, and the intent is not even inspected.
        if (RenvaTroApplication.getAppServerData().getIp() == null) {
            return START_REDELIVER_INTENT;
        }
        if (intent != null) {
            // Obtener el objeto de eventos de geovalla
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            // Verificar si hay algún error
            if (geofencingEvent.hasError()) {
                writeLogAndDebug("Geofence: Geofence transition ERROR - " + getStringTransition(geofenceTransition));
                String errorMessage = String.valueOf(geofencingEvent.getErrorCode());
                // On error code 1000, all geofences are registered again from the stored geocerca
                // list.
                if (geofencingEvent.getErrorCode() == 1000) { //GEOFENCE_NOT_AVAILABLE.
                    GeofenceHelper geofenceHelper = new GeofenceHelper(this);
                    geofenceHelper.crearGeocercas(RenvaTroApplication.getAppContext().getGeocercas());
                }
                Log.d(TAG, errorMessage);
            } else {
                // Verificar el tipo de transición del evento
                geofenceTransition = geofencingEvent.getGeofenceTransition();

                writeLogAndDebug("Geofence: Geofence transition " + getStringTransition(geofenceTransition) + " aProcesar: " + aProcesar);

                String sTransition = "";

                boolean silenciar = TrackingSharedPreferenceRepository.getTrackingHideMode();

                boolean esTransicionValida = (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                        geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT ||
                        geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL);
                // Only enter, exit and dwell transitions are handled, and only when hide mode is
                // off.
                if (esTransicionValida && !silenciar) {
                    sTransition = getGeofenceTransitionDetails(startId, geofenceTransition, geofencingEvent);
                    Log.d(TAG, sTransition);
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    //Metodo complementario
    private String getGeofenceTransitionDetails(int idReq, int geofenceTransition, GeofencingEvent event) {

        List<Geofence> geofenceList = event.getTriggeringGeofences();
        String geofenceTransitionString = "";

        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                geofenceTransitionString = "GEOFENCE_ENTER";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                geofenceTransitionString = "GEOFENCE_EXIT";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                geofenceTransitionString = "GEOFENCE_DWELL";
                break;
            default:
                geofenceTransitionString = "GEOFENCE_";
        }

        geofenceTransitionString = geofenceTransitionString + ". Names: ";


        boolean encontrada = false;
        names = "";
        ArrayList<Geocerca> listaGeocercas = RenvaTroApplication.getAppContext().getGeocercas();
        // Enviar un evento de geovalla para cada geocerca que se haya activado
        for (Geofence geofence : geofenceList) {
            for (Geocerca geocerca : listaGeocercas) {
                if (geofence.getRequestId().equals(geocerca.getId())) {

                    // Dwell counts as an entry, so it sends the enter code.
                    boolean isEnter = (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                            geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL);   // Transicion: Entra


                    // An empty history is set to "E", so a first entry passes the alternation
                    // check below, while a first exit does not, because an exit requires "I".
                    if (geocerca.getUltimoRecibido().equals("")) {
                        geocerca.setUltimoRecibido("E");    //Primera vez (forzarla a que se envie como E)
                    }

                    //Si es sentido entrante o saliente respectivo
                    if ((isEnter && (geocerca.getGeoType().equals("I") || geocerca.getGeoType().equals("X")))
                            || (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && (geocerca.getGeoType().equals("E") || geocerca.getGeoType().equals("X")))) {

                        //Si no se envio aun el evento anterior, crear secuencia lógica: E-I-E-I ó I-E-I-E
                        if ((isEnter && geocerca.getUltimoRecibido().equals("E")) || (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT && geocerca.getUltimoRecibido().equals("I"))) {

                            encontrada = true;
                            if (!names.equals("")) {
                                names = names + ", ";
                            }
                            names = names + geocerca.getNombre();

                            String smensaje = "", scommand = "";
                            if (isEnter) {
                                scommand = EVENT_CODE_ENTER;
                                smensaje = "GEOFENCE_ENTER";
                            } else {
                                scommand = EVENT_CODE_EXIT;
                                smensaje = "GEOFENCE_EXIT";
                            }

                            ToolBox.getLogDateString();
                            // Counted before sending, so the count already includes this packet
                            // when its listener decrements it.
                            aProcesar++;

                            sendGeofenceAlert(smensaje, scommand, geocerca.getId(), geocerca, event);
                            break;

                        } else {
                            writeLogAndDebug("Geofence: Second step failed");
                            break;
                        }
                    } else {
                        writeLogAndDebug("Geofence: First step failed");
                        break;
                    }
                }
            }
        }


        if (encontrada) {
            geofenceTransitionString = geofenceTransitionString + names;
        } else {
            // If nothing was sent and nothing is in flight, stopSelf(idReq) stops the service only
            // if idReq is the most recent start id.
            if (aProcesar < 1) {
                stopSelf(idReq);
            }
        }

        return geofenceTransitionString;
    }

    public void sendGeofenceAlert(String smensaje, String scommand, String idGeocerca, Geocerca geocerca, GeofencingEvent event) {

        Location locationTriggering = event.getTriggeringLocation();

        writeLogAndDebug("Geofence: \"" + geocerca.getNombre() +
                "\" SRC=" + locationTriggering.getProvider() +
                "\nGeofence GeofenceEventLocation Long=" + locationTriggering.getLongitude() +
                ", Lat= " + locationTriggering.getLatitude() + ", ACC=" + locationTriggering.getAccuracy());

        // The direction is recorded before sending, so the next transition must alternate even if
        // this send later fails.
        if (scommand.equals(EVENT_CODE_ENTER)) {    //Para controlar secuencia de eventos
            geocerca.setUltimoRecibido("I");
        } else {
            geocerca.setUltimoRecibido("E");
        }

        // Saves the updated direction so the next intent sees it.
        RenvaTroApplication.getAppContext().editGeocercas(geocerca.getId(), geocerca);

        // Must run before the EventPacket is built, because geoFlag is read in its argument list.
        checkGeoFlag(locationTriggering);

        // Success and failure both decrement the counter; the no-argument stopSelf ends the
        // service regardless of any later start ids.
        EventPacket evento = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendComplete(String packetId, long size, String response) {
                writeLogAndDebug("Geofence: onSendComplete - PackedId: " + packetId);
                aProcesar--;
                if (aProcesar < 1) //no quedan más por procesar
                    stopSelf(); //termina el servicio si todos los eventos de geocercas fueron notificados
            }

            @Override
            public void onSendProgress(int progress) {

            }

            @Override
            public void onSendFailed(String packetId, long size) {
                writeLogAndDebug("Geofence: onSendFailed - PackedId: " + packetId);
                aProcesar--;
                if (aProcesar < 1) //no quedan más por procesar
                    stopSelf(); //termina el servicio si todos los eventos de geocercas fueron notificados
            }

            @Override
            public void onSmsSend(List<String> phone, String sms) {
                // SMS requests raised by the packet are handed to the application's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(phone, sms, true);
            }
        },
                new Date().getTime(),
                smensaje,
                RenvaTroApplication.getAppContext().getPacketid(),
                0,
                scommand,
                ToolBox.getDeviceImei(this),
                Double.toString(locationTriggering.getLatitude()),
                Double.toString(locationTriggering.getLongitude()),
                String.valueOf(locationTriggering.getAccuracy()),
                locationTriggering.getProvider().toString(),
                Math.round(ToolBox.getBatteryLevel(this)),
                Math.round(locationTriggering.getBearing()),
                idGeocerca,
                "",
                "",
                "",
                "", geoFlag);


        writeLogAndDebug("Geofence: Sending geofence event: " + getStringTransition(geofenceTransition) + " name: " + names + " | PacketID: " + evento.getId());

        // Overrides the packet's retry count before it is queued.
        evento.setRetries(2);
        Log.d(TAG, evento.getDataForSms());
        SendPacketService.getInstance().sendPacket(evento, queueId);
    }

    private void checkGeoFlag(Location loc) {
        // The flag is recomputed only while it is "I" and the dealer geofence has more than two
        // coordinates; otherwise it becomes "V".
        if (geoFlag.equals("I")
                && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            float acc = loc.getAccuracy();
            geoFlag = MapsUtils.isValidLocation(lat, lon, acc);
        } else {
            geoFlag = "V";
        }
    }

    /**
     * Writes each message both to the app log file and to logcat under the tag "GeofenceHelper".
     */
    public void writeLogAndDebug(String message) {
        ReadWriteLog rwlog = new ReadWriteLog();
        rwlog.writeOnLog(message);
        Log.i("GeofenceHelper", message);
    }


    private String getStringTransition(int transition) {
        switch (transition) {
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "EXIT";
            default:
                return "ERROR";
        }
    }
}
