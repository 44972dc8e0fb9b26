/*
 * Pairs a stored JSON payload with a numeric type and a storage id, and rebuilds a FilePacket or
 * an EventPacket from that payload on request. Neither parse method checks type, so the caller
 * picks the one that matches the stored data.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingEvent {

    private String data;

    private int type;

    private String dbId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }


    /**
     * Needs the keys file and contentType. A missing key or malformed data prints the stack trace
     * and returns null. The first constructor argument is passed as null.
     */
    public FilePacket parseFilePacket() {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return new FilePacket(null, jsonObject.getString("file"), jsonObject.getString("contentType"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public EventPacket parseEventPacket() {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Most keys are required, and any missing one leads to a null return. battery and
            // bearing default to 0, videoId defaults to empty text and geo defaults to V.
            return new EventPacket(null,
                    jsonObject.getLong("date"), jsonObject.getString("alarmName"), jsonObject.getInt("packetid"), jsonObject.getInt("packetseq"), jsonObject.getString("alarm"), jsonObject.getString("accountid"), jsonObject.getString("latitude"), jsonObject.getString("longitude"), jsonObject.getString("accuracy"), jsonObject.getString("positionSource"), jsonObject.optInt("battery", 0), jsonObject.optInt("bearing", 0),
                    jsonObject.getString("identificacionAlarma"), jsonObject.getString("audioId"), jsonObject.getString("photoId"), jsonObject.getString("message"), jsonObject.optString("videoId", ""), jsonObject.optString("geo", "V"));

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
