/*
 * Builds a location-tracking packet from an Android Location, a timestamp, a sequence number and a
 * battery level, and writes a log record as soon as it is constructed. The constructor copies the
 * coordinates into fields marked with Expose so that Gson serializes only those fields into the
 * JSON stored with the log entry. getData separately builds the JSON body sent to the server,
 * using its own field names. The sequence number also serves as the packet id through getId and
 * setId. Retry count, listener and the SMS-on-fail flag are plain state behind accessors, and the
 * log hooks write retry and failure records prefixed with the service name.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingPacket implements Packet {

    SendPacketServiceListener listener;
    @Expose
    double latitude = 0;
    @Expose
    double longitude = 0;
    @Expose
    float accuracy = 0;
    @Expose
    long speed = 0;
    /**
     * Starts at 1 and changes only through setRetries.
     */
    private int retries = 1;
    Location location;
    @Expose
    Date date;
    @Expose
    long sequence;
    @Expose
    float batteryLevel;
    @Expose
    String name;
    @Expose
    String deviceId;
    boolean sendSmsOnFail;
    @Expose
    int priority;
    @Expose
    String contentType;

    /**
     * Not marked with Expose, so it stays out of the Gson output; it only prefixes the log lines
     * in logSendFailed and logSendRetry.
     */
    String service;

    public TrackingPacket(Location loc, Date dateLog, long sec, float battery, String n, String device, String servicename) {
        location = loc;
        date = dateLog;
        sequence = sec;
        batteryLevel = battery;
        name = n;
        deviceId = device;
        sendSmsOnFail = false;
        priority = 0;
        contentType = "application/json; charset=utf-8 ";
        latitude = loc.getLatitude();
        longitude = loc.getLongitude();
        accuracy = loc.getAccuracy();
        // Location speed is in metres per second, and multiplying by 3.6 gives km/h rounded to a
        // long; for example 5 m/s becomes 18.
        speed = Math.round(location.getSpeed()*3.6);
        service = servicename;

        // Produces fourteen digits, so substring(0, 8) is the yyyyMMdd part and substring(8, 14)
        // is the HHmmss part passed to writeOnLog.
        String sfecha = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(dateLog);
        // The geo flag is used only in the log text here and is not stored on the packet.
        String geo = checkGeoFlag(latitude, longitude, accuracy);

        String logData = " (Lat:" + loc.getLatitude() + ", Long:" + loc.getLongitude() + ", Acur:" + loc.getAccuracy() +
                ", Batt:" + Math.round(getBatteryLevel()) + ", Bearing:" + Math.round(loc.getBearing()) +
                ", Src:" + MapsUtils.codePositionSource(loc.getProvider()) + ", Speed:" + Math.round(loc.getSpeed() * 3.6) + ", geo:" + geo + ")";

        // Because only Expose fields are included, listener, location, retries, sendSmsOnFail and
        // service are omitted; this must run after all the fields above have been assigned, or the
        // JSON would hold defaults.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String eventJson = gson.toJson(this);
        Log.i("EVENT JSON LOG", eventJson);

        ReadWriteLog rwlog = new ReadWriteLog();
        rwlog.writeOnLog(servicename + ": Location updated" + logData, sfecha.substring(0, 8), sfecha.substring(8, 14), "", "", "", eventJson);
    }

    /**
     * Returns "V" unless the dealer geofence holds more than two coordinates, in which case
     * MapsUtils.isValidLocation decides the flag from position and accuracy.
     */
    private String checkGeoFlag(double lat, double lon, float acc) {
        String defaultValue = "V";
        if (RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            return MapsUtils.isValidLocation(lat, lon, acc);
        }
        return defaultValue;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int r) {
        retries = r;
    }

    public String getId() {
        return String.valueOf(sequence);
    }

    /**
     * A non-numeric id such as "abc" resets the sequence to 0 instead of throwing.
     */
    public void setId(String sid) {
        try {
            sequence = Long.valueOf(sid);
        } catch (NumberFormatException e) {
            sequence = 0;
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public String getData() {

        String sFechaHora = "";
        // Pattern "Z" gives the default zone offset, e.g. "-0500", so a date of 1000 ms yields
        // "/Date(1000-0500)/".
        SimpleDateFormat df = new SimpleDateFormat("Z", Locale.getDefault());
        sFechaHora = df.format(date);
        sFechaHora = "/Date("+ date.getTime() + sFechaHora +")/";

        // Values here are read from location rather than from the cached latitude and longitude
        // fields, and the odometer is always 0.
        JSONObject json = new JSONObject();
        try {
            json.put("Name", name);
            json.put("sp_cIMEI", deviceId);
            json.put("sp_iOdometro", 0);
            json.put("sp_iSecuencia", sequence);
            json.put("sp_iRumbo", Math.round(location.getBearing()));
            json.put("sp_iBatt", Math.round(batteryLevel));
            json.put("sp_iVelocidad", Math.round(location.getSpeed()*3.6));
            json.put("sp_rAccuracy", location.getAccuracy());
            // Locale.US with seven decimals keeps a dot as the separator whatever the device
            // locale is.
            json.put("sp_rLatitud", String.format(Locale.US, "%.7f", location.getLatitude()));
            json.put("sp_rLongitud", String.format(Locale.US, "%.7f", location.getLongitude()));
            json.put("sp_tfechahora", sFechaHora);
        } catch (JSONException e) {
            // If a put fails, the trace is printed and the fields added before it are still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getDataForSms() {
        return "";
    }

    public boolean getSendSmsOnFail() {
        return sendSmsOnFail;
    }

    public void setSendSmsOnFail(boolean b) {
        sendSmsOnFail = b;
    }

    public void setListener(SendPacketServiceListener l) {
        listener = l;
    }

    public SendPacketServiceListener getListener() {
        return listener;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Refreshes the cached latitude, longitude and accuracy, but not speed, which keeps its
     * constructor value.
     */
    public void setLocation(Location location) {
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
    }

    public float getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void logSendAttempt() {

    }

    public void logSendFailed() {
        // Assumes ToolBox returns at least fourteen characters, split into date and time like the
        // constructor's timestamp.
        String sfecha = ToolBox.getLogDateString();
        String slog = "Reintentos agotados paquete: " + sequence;
        Log.i("TrackingService", slog);
        ReadWriteLog rwlog = new ReadWriteLog();
        rwlog.writeOnLog(service + ": Fail to send, skip package", sfecha.substring(0, 8), sfecha.substring(8, 14), "", "", "");
    }

    public void logSendRetry(int retry) {
        String sfecha = ToolBox.getLogDateString();
        String slog = "Reintento " + retry + " del paquete: " + sequence;
        ReadWriteLog rwlog = new ReadWriteLog();
        rwlog.writeOnLog(service + ": Fail to send, retry " + retry, sfecha.substring(0, 8), sfecha.substring(8, 14), "", "", "");
        Log.i("TrackingService", slog);
    }

    public void logPacketReceived() {

    }

    public void logNAK() {

    }

    public void logSmsReceived(String from) {

    }

    public void logSmsFailed() {

    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * These return the values cached at construction or by the last setLocation.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

}
