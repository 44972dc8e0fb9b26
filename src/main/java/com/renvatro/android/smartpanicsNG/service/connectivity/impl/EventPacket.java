/*
 * Holds one alarm event (account, alarm code, zone, position, media ids, message, battery,
 * bearing) for the packet-sending layer. It renders the event as two hand-built text payloads:
 * getData with named keys for the network, and getDataForSms with one-letter keys and a
 * URI-encoded message. Both stamp either the current time or the stored date, depending on
 * useCurrentDateTime. The log methods write entries through ReadWriteLog, naming the event by
 * alarmDescription when it is non-empty and by alarmName otherwise.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.net.Uri;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventPacket implements Packet
{
    @Expose
    int priority;
    @Expose
    boolean sendSms;
    @Expose
    private String alarmName;
    @Expose
    private int packetid;
    @Expose
    private int packetseq;
    @Expose
    private String alarm;
    @Expose
    private String accountid;
    @Expose
    private String latitude;
    @Expose
    private String longitude;
    @Expose
    private String accuracy;
    @Expose
    private String identificacionAlarma;
    @Expose
    private String alarmDescription;
    @Expose
    private String positionSource;
    @Expose
    private String audioId;
    @Expose
    private String photoId;
    @Expose
    private String videoId;
    @Expose
    private String message;
    @Expose
    private int battery = 0;
    @Expose
    private long date;
    @Expose
    private int bearing = 0;
    @Expose
    private String geo;
    /**
     * Starts at 1; the constructor leaves it alone, so only setRetries changes it.
     */
    @Expose
    private int retries = 1;
    private SendPacketServiceListener listener;
    /**
     * Stored by setId but never read by getId, which builds the id from packetid and packetseq.
     */
    private String id;

    /**
     * When true, both payload builders stamp the time of the call instead of the stored date; the
     * constructor sets it true.
     */
    private boolean useCurrentDateTime;

    @Expose
    private String contentType;

    /**
     * The eventzone argument is stored as identificacionAlarma. Priority starts at 0 and SMS
     * fallback on. alarmDescription starts empty, so logs use alarmName until setAlarmDescription
     * is called. The content type is form-urlencoded UTF-8. Because useCurrentDateTime starts
     * true, the date argument reaches the payloads only after setUseCurrentDateTime(false).
     */
    public EventPacket(SendPacketServiceListener listener, long date, String name, int packetid, int packetseq, String alarm, String accountid,
                       String latitude, String longitude, String accuracy, String positionSource, int battery, int bearing, String eventzone, String audioId, String photoId, String message, String videoId, String geo)
    {
        this.listener = listener;
        this.date = date;
        this.priority = 0;
        this.sendSms = true;
        this.alarmName = name;
        this.packetid = packetid;
        this.packetseq = packetseq;
        this.alarm = alarm;
        this.accountid = accountid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.identificacionAlarma = eventzone;
        this.alarmDescription="";
        this.audioId = audioId;
        this.photoId = photoId;
        this.message= message;
        this.positionSource= positionSource;
        this.contentType = "application/x-www-form-urlencoded; charset=utf-8 ";
        this.useCurrentDateTime = true;
        this.battery = battery;
        this.bearing = bearing;
        this.videoId=videoId;
        this.geo=geo;
    }

    @Override
    public String getId() {
        // Packet id and sequence joined by a dash, e.g. packetid 12 and packetseq 3 give "12-3".
        return String.valueOf(packetid) + "-" + String.valueOf(packetseq);
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getRetries() {
        return retries;
    }

    @Override
    public void setRetries(int retries) {
        this.retries = retries;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public String getData() {

        Date eventdatetime;

        // With useCurrentDateTime true each call uses a new Date, so two calls a second apart give
        // different timestamps; with it false the stored epoch milliseconds are used every time.
        eventdatetime = (useCurrentDateTime) ? new Date() : new Date(date);

        // Formatted in the default time zone with US digits, e.g. 12 March 2014 at 00:01:00
        // becomes 20140312000100.
        String currentDate = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(eventdatetime).toString();

        //{source: 'Mobile', packetId: 1, packetSeq: 2, accountId: 'Acct_123', eventCID: 'MESG', eventzone: '001', eventDateTime: @20140312000100, imageId: '', audioId: '', news: 'mensaje de prueba desde smartpanics Suceso nuevo','positioninfo': {'latitude':'4.622096','longitude':'-74.120632','accuracy':'5','method':'gps'}}

        StringBuilder packet = new StringBuilder();

        // The text is JSON-like but not strict JSON: keys are unquoted, strings use single quotes,
        // and eventDateTime is an unquoted @-prefixed number. Values other than the message are
        // inserted as they are, and a null string field appears as the word null.
        packet.append( "{" );
            packet.append( "source:'" ).append( SOURCE ).append( "'," );
            packet.append( "packetId: " ).append( packetid ).append( "," );
            packet.append( "packetSeq: " ).append( packetseq ).append( "," );
            packet.append( "accountId:'" ).append( accountid ).append( "'," );
            packet.append( "eventCID:'" ).append( alarm ).append( "'," );
            packet.append( "eventzone:'" ).append( identificacionAlarma ).append( "'," );
            packet.append( "eventDateTime:@" ).append( currentDate ).append( "," );

            packet.append( "imageId:'" ).append( photoId ).append( "'," );
            packet.append( "audioId:'" ).append( audioId ).append( "'," );
            packet.append( "videoId:'" ).append( videoId ).append( "'," );
            // Single quotes become %27 so they cannot end the quoted value, e.g. "it's" is sent as
            // "it%27s"; nothing else in the message is escaped.
            packet.append( "news:'" ).append( message.replace("'","%27") ).append( "'," );

            packet.append( "battery:" ).append( battery ).append( "," );
            packet.append( "course:" ).append( bearing).append( "," );

            // Position data is nested in its own object, with geo placed before method.
            packet.append( "positioninfo:{");
                packet.append( "latitude:'" ).append( latitude ).append( "'," );
                packet.append( "longitude:'" ).append( longitude ).append( "'," );
                packet.append( "accuracy:'" ).append( accuracy ).append( "'," );
                packet.append( "geo:'" ).append( geo ).append( "'," );
                packet.append( "method:'" ).append( positionSource ).append( "'" );
                packet.append("}");

        packet.append( "}" );

        return packet.toString();
    }

    /**
     * True from the constructor, so an event packet asks for SMS fallback unless
     * setSendSmsOnFail(false) is called.
     */
    @Override
    public boolean getSendSmsOnFail() {
        return sendSms;
    }

    @Override
    public void setSendSmsOnFail(boolean sendSms) {
        this.sendSms = sendSms;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public int getPacketid() {
        return packetid;
    }

    public void setPacketid(int packetid) {
        this.packetid = packetid;
    }

    public int getPacketseq() {
        return packetseq;
    }

    public void setPacketseq(int packetseq) {
        this.packetseq = packetseq;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getIdentificacionAlarma() {
        return identificacionAlarma;
    }

    public void setIdentificacionAlarma(String identificacionAlarma) {
        this.identificacionAlarma = identificacionAlarma;
    }

    public String getPositionSource() {
        return positionSource;
    }

    public void setPositionSource(String positionSource) {
        this.positionSource = positionSource;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGeo() {
        return geo;
    }

    public void setGeo(String geo) {
        this.geo = geo;
    }

    /**
     * Establece el listener encargado de reportar el envío de los paquetes
     * @param listener el listener para reportar
     */
    @Override
    public void setListener(SendPacketServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Obtiene el listener encargado de reportar el envío de los paquetes
     * @return el listener
     */
    @Override
    public SendPacketServiceListener getListener() {
        return listener;
    }

    /**
     * Written as the source value in getData; the SMS form uses the fixed value SP instead.
     */
    private static final String SOURCE = "Mobile";

    /**
     * Carries the same values as getData under short keys to keep the SMS text small. The keys
     * are: a packetid, b packetseq, c account, d alarm code, e zone, f timestamp, g photo, h
     * audio, q video, i message, o battery, p bearing. The nested j object holds k latitude, l
     * longitude, m accuracy, n source and r geo. The timestamp follows the same useCurrentDateTime
     * rule.
     */
    @Override
    public String getDataForSms() {

        Date eventdatetime;

        eventdatetime = (useCurrentDateTime) ? new Date() : new Date(date);

        String currentDate = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.US).format(eventdatetime).toString();

        //{src:'SP',a: 1,b: 2,c: 'Acct_123',d: 'MESG',e: '001',f: @20140312000100,i: 'mensaje de prueba desde smartpanics Suceso nuevo',j:{k: '4.622096',l: '-74.120632', m: '5', n: 'gps'}}

        StringBuilder packet = new StringBuilder();

        packet.append( "{" );
            packet.append( "src:'" ).append( "SP" ).append( "'," );
            packet.append( "a: " ).append( packetid ).append( "," );
            packet.append( "b: " ).append( packetseq ).append( "," );
            packet.append( "c:'" ).append( accountid ).append( "'," );
            packet.append( "d:'" ).append( alarm ).append( "'," );
            packet.append( "e:'" ).append( identificacionAlarma ).append( "'," );
            packet.append( "f:@" ).append( currentDate ).append( "," );

            packet.append( "g:'" ).append( photoId ).append( "'," );
            packet.append( "h:'" ).append( audioId ).append( "'," );
            packet.append( "q:'" ).append( videoId ).append( "'," );
            // Uri.encode leaves apostrophes unencoded, so the replace still converts them, e.g.
            // "it's ok" becomes "it's%20ok" and then "it%27s%20ok".
            packet.append( "i:'" ).append(Uri.encode(message).replace("'", "%27")).append("',");

        packet.append( "o:" ).append( battery ).append( "," );
        packet.append( "p:" ).append( bearing ).append( "," );

            packet.append( "j:{" );
                packet.append( "k:'" ).append( latitude ).append( "'," );
                packet.append( "l:'" ).append( longitude ).append( "'," );
                packet.append( "m:'" ).append( accuracy ).append( "'," );
                packet.append( "n:'" ).append( positionSource ).append( "'," );
                packet.append( "r:'" ).append( geo ).append( "'" );
            packet.append( "}" );
        packet.append( "}" );

        return packet.toString();
    }

    public String getAlarmDescription() {
        return alarmDescription;
    }

    public void setAlarmDescription(String alarmDescription) {
        this.alarmDescription = alarmDescription;
    }

    public String getVideoId(){
        return videoId;
    }

    /**
     * Genera un registro de intento de envío
     */
    @Override
    public void logSendAttempt()
    {
        // The 14-digit stamp is split for writeOnLog, e.g. "20140312000100" gives date "20140312"
        // from substring(0, 8) and time "000100" from substring(8, 14).
        Date sendDate = new Date();
        String logDateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(sendDate).toString();

        ReadWriteLog readWriteLog = new ReadWriteLog();

        // Only whether a message exists is logged, not its text; an empty message logs Novedad:
        // false.
        boolean hasNovedad = !message.equals( "" );
        String dataLog = ". Data (PhotoId: " + getPhotoId() + ", AudioId: " + getAudioId() +", VideoId: " + videoId + ", Novedad: " + String.valueOf( hasNovedad ) + ")" +
                ". Position (Lat:" + getLatitude() + ", Long:" + getLongitude() + ", Acur:" + getAccuracy() + ", Bearing:" + bearing + ", Src:" + positionSource + ", Geo:" + geo + ")";

        // Serializes this packet's @Expose fields, so the stored entry includes priority, retries
        // and all event data but no listener.
        String jsonObject = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        Log.d("EVENT JSON LOG", jsonObject);

        // A non-empty alarmDescription replaces alarmName in the log text only; both branches pass
        // alarmName as the entry's first argument.
        if (!getAlarmDescription().equals( "" ))
        {
            String fdatos = "SEND ALARM " + getAlarmDescription()+" "+alarm + dataLog;
            Log.i("LOG", fdatos);
            readWriteLog.writeOnLog(
                    alarmName,
                    logDateString.substring( 0, 8 ),
                    logDateString.substring( 8, 14 ),
                    fdatos,
                    alarm,
                    String.valueOf( packetid ),
                    jsonObject
            );
        }
        else
        {
            String fdatos="SEND ALARM " + alarmName +" "+alarm + dataLog;
            Log.i("LOG", fdatos);
            readWriteLog.writeOnLog(
                    alarmName,
                    logDateString.substring( 0, 8 ),
                    logDateString.substring( 8, 14 ),
                    fdatos,
                    alarm,
                    String.valueOf( packetid ),
                    jsonObject
            );
        }
    }
    
    /**
     * Delegates to logSendFailed, so each retry writes an error entry just like a final failure;
     * currentTry is not used.
     */
    @Override
    public void logSendRetry(int currentTry) {
        logSendFailed();
    }
    
    
    /**
     * The entry reads, e.g., "ERROR SENDING ALARM SOS - 12" for an alarm named SOS with packetid
     * 12; the sequence number is not logged.
     */
    @Override
    public void logSendFailed()
    {
        Date sendDate = new Date();
        String logDateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format( sendDate).toString();

        ReadWriteLog readWriteLog = new ReadWriteLog();

        if (!getAlarmDescription().equals( "" ))
        {
            readWriteLog.writeOnLog(
                    getAlarmName(),
                    logDateString.substring( 0, 8 ),
                    logDateString.substring( 8, 14 ),
                    "ERROR SENDING ALARM " + getAlarmDescription() + " - " + String.valueOf( getPacketid() ),
                    getAlarm(),
                    String.valueOf( getPacketid() )
            );
        }
        else
        {
            readWriteLog.writeOnLog(
                    getAlarmName(),
                    logDateString.substring( 0, 8 ),
                    logDateString.substring( 8, 14 ),
                    "ERROR SENDING ALARM " + getAlarmName() + " - " + String.valueOf( getPacketid() ),
                    getAlarm(),
                    String.valueOf( getPacketid() )
            );
        }
    }

    /**
     * Same labelling rule as logSendFailed, producing, e.g., "ALARM SOS RECEIVED - 12".
     */
    @Override
    public void logPacketReceived()
    {
        Date sendDate = new Date();
        String logDateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format( sendDate).toString();

        ReadWriteLog readWriteLog = new ReadWriteLog();

        if (!getAlarmDescription().equals( "" ))
        {
            readWriteLog.writeOnLog(
                    getAlarmName(),
                    logDateString.substring( 0, 8 ),
                    logDateString.substring( 8, 14 ),
                    "ALARM " + getAlarmDescription() + " RECEIVED - " + String.valueOf( getPacketid() ),
                    getAlarm(),
                    String.valueOf( getPacketid() )
            );
        }
        else
        {
            readWriteLog.writeOnLog(
                    getAlarmName(),
                    logDateString.substring( 0, 8 ),
                    logDateString.substring( 8, 14 ),
                    "ALARM " + getAlarmName() + " RECEIVED - " + String.valueOf( getPacketid() ),
                    getAlarm(),
                    String.valueOf( getPacketid() )
            );
        }
    }

    /**
     * The label is followed by the position and the given SMS data, e.g. "SOS (Lat:4.6,
     * Long:-74.1, Acur:5) Id:xyz"; the packet id argument is always "0".
     */
    @Override
    public void logSmsReceived(String smsSendData)
    {
        String locationLog = " (Lat:" + getLatitude() + ", Long:" + getLongitude() + ", Acur:" + getAccuracy() + ")";
        String idLog = " Id:" + smsSendData;
        if (!getAlarmDescription().equals( "" ))
            new ReadWriteLog().logSendMessageAlarm( getAlarmDescription().concat( locationLog ).concat( idLog ), getAlarm(), String.valueOf( 0 ) );
        else
            new ReadWriteLog().logSendMessageAlarm( getAlarmName().concat( locationLog ).concat( idLog ), getAlarm(), String.valueOf( 0 ) );
    }

    /**
     * Uses the same label choice as the other log methods, with "0" as the packet id.
     */
    @Override
    public void logSmsFailed()
    {
        if (!"".equals( getAlarmDescription() ))
            new ReadWriteLog().logErrorSendMessageAlarm( getAlarmDescription(), getAlarm(), String.valueOf( 0 ) );
        else
            new ReadWriteLog().logErrorSendMessageAlarm( getAlarmName(), getAlarm(), String.valueOf( 0 ) );
    }

    /**
     * Unlike the other log methods, this passes empty alarm code and packet id, so the entry
     * identifies the event only by alarmName.
     */
    @Override
    public void logNAK()
    {
        Date sendDate = new Date();
        String logDateString = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format( sendDate).toString();
        new ReadWriteLog().writeOnLog( getAlarmName(), logDateString.substring( 0, 8 ), logDateString.substring( 8, 14 ), "NAK received from server", "", "" );
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(String contentType) {

        this.contentType = contentType;
    }

    public boolean isUseCurrentDateTime() {
        return useCurrentDateTime;
    }

    /**
     * Setting false makes getData and getDataForSms stamp the stored date instead of the time they
     * are called.
     */
    public void setUseCurrentDateTime(boolean currentDateTime) {
        this.useCurrentDateTime = currentDateTime;
    }

    public long getDate() {
        return date;
    }

    /**
     * Read by the payload builders only while useCurrentDateTime is false.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }
}
