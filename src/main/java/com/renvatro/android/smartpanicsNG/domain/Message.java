/*
 * Holds one message record, filled either by the all-fields constructor or by parseJSON from a
 * server JSON object, and turned back into a request body by getPostJSON. Dates travel as text.
 * DateCreated is read with the shared month/day/year pattern, shown with the day/month/year
 * pattern, and written out as a millisecond count inside a \/Date(...)\/ wrapper. getPostJSON also
 * overwrites DateRead with the current time, so calling it changes the object. When the custom
 * data text is a JSON object, parseJSON also pulls an alarm name and an event id out of it.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {

    private String Id;
    private String Name;
    private String Body;
    private String DateCreated;
    private String DateCreatedIso;
    private String FromId;
    private String FromTypeId;
    private String FromName;
    private String MessageType;
    private String Status;
    private String ToId;
    private String ToTypeId;
    /**
     * Gson maps the key Customdata, with a lower-case d, onto this field; parseJSON and
     * getPostJSON use the same key by hand.
     */
    @SerializedName("Customdata")
    private String CustomData;
    private String DateRead;

    /**
     * alarmName and EventId are never read from the top-level JSON; only parseJSON's custom-data
     * step or their setters fill them.
     */
    private String alarmName;
    private String EventId;

    private Boolean read = false;

    /**
     * Raw text of the last object given to parseJSON; the constructor leaves it null.
     */
    private String json;

    /**
     * Status values checked by getRead, where both read and archived count as read.
     */
    public static final String STATUS_UNREAD = "0";
    public static final String STATUS_READ = "1";
    public static final String STATUS_ARCHIVED = "2";

    private boolean selected = false;

    /**
     * Both formatters are static and so shared by every Message. The US locale keeps the AM/PM
     * marker matching AM or PM whatever the device language.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
    private final static SimpleDateFormat formatFriendly = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    public Message() {
    }

    /**
     * Sets the fourteen fields given; alarmName, EventId and json stay null.
     */
    public Message(String id, String name, String body, String dateCreated, String dateCreatedIso, String fromId, String fromTypeId, String fromName, String messageType, String status, String toId, String toTypeId, String customData, String dateRead) {
        Id = id;
        Name = name;
        Body = body;
        DateCreated = dateCreated;
        DateCreatedIso = dateCreatedIso;
        FromId = fromId;
        FromTypeId = fromTypeId;
        FromName = fromName;
        MessageType = messageType;
        Status = status;
        ToId = toId;
        ToTypeId = toTypeId;
        CustomData = customData;
        DateRead = dateRead;
    }

    public void parseJSON(JSONObject json) {

        this.json = json.toString();

        // Fields missing from the json fall back to defaults instead of failing
        Id = json.optString("Id", "0");
        Name = json.optString("Name", "");
        Body = json.optString("Body", "");
        DateCreated = json.optString("DateCreated", "");
        DateCreatedIso = json.optString("DateCreatedIso", "");

        FromId = json.optString("FromId", "");
        FromTypeId = json.optString("FromTypeId", "");
        FromName = json.optString("FromName", "");

        MessageType = json.optString("MessageType", "");
        Status = json.optString("Status", "");

        ToId = json.optString("ToId", "");
        ToTypeId = json.optString("ToTypeId", "");

        CustomData = json.optString("Customdata", "");
        DateRead = json.optString("DateRead", "");

        // Custom data, when it is json, carries the alarm description and event id
        if (CustomData != null) {
            if (!CustomData.equals("")) {
                try {
                    // Custom data that is not a JSON object throws here and leaves alarmName and
                    // EventId as they were before the call.
                    JSONObject customDataJSON = new JSONObject(CustomData);
                    alarmName = customDataJSON.optString("cod_cdescripcion", "");
                    // A missing rec_iid leaves EventId null, unlike alarmName, which falls back to
                    // empty text.
                    EventId = customDataJSON.optString("rec_iid", null);

                } catch (JSONException e) {
                    // Not a alert message
                }
            }
        }

    }

    /**
     * Parses DateCreated with the month/day/year 12-hour pattern. When the text does not match,
     * the current time set below is returned instead.
     */
    public Date getParsedDateCreated() {

        Date parsed = new Date(); /* new date returns current */
        try {
            parsed = format.parse(DateCreated);
        } catch (ParseException e) {
        }

        return parsed;

    }

    /**
     * Reformats the parsed creation date as day/month/year with a 24-hour clock, so an unparseable
     * DateCreated shows the current time; any exception yields an empty string.
     */
    public String getFriendlyDateCreated() {
        try {
            Date parsed = getParsedDateCreated();

            return formatFriendly.format(parsed);
        } catch (Exception e) {

        }
        return "";
    }


    public String getPostJSON() {
        JSONObject jsonObject = new JSONObject();
        Date date = getParsedDateCreated();

        // get date now
        Date now = new Date();

        // Both values are the millisecond count with the fixed text -0300 appended. For example,
        // getTime() 1000 gives 1000-0300, and the field becomes \/Date(1000-0300)\/.
        String dateMilis =  date.getTime() + "-0300";
        String dateReadMilis = now.getTime() + "-0300";

        // DateRead is overwritten before the JSON is built, so it changes even if building then
        // fails.
        setDateRead(dateReadMilis);

        try {
            // FromName, DateCreatedIso and the custom-data extras are not sent.
            jsonObject.put("Id", Id);
            jsonObject.put("Name", Name);
            jsonObject.put("Body", Body);
            jsonObject.put("Customdata", CustomData);
            jsonObject.put("DateCreated", "\\/Date(" + dateMilis + ")\\/");
            jsonObject.put("DateRead", "\\/Date(" + dateReadMilis + ")\\/");
            jsonObject.put("FromId", FromId);
            jsonObject.put("FromTypeId", FromTypeId);
            jsonObject.put("MessageType", MessageType);
            jsonObject.put("Status", Status);
            jsonObject.put("ToId", ToId);
            jsonObject.put("ToTypeId", ToTypeId);

            // Android's org.json escapes both backslash and slash, so the literal \/Date( comes
            // out as three backslashes and a slash. Collapsing three backslashes into one restores
            // \/Date(...)\/ in the text.
            return jsonObject.toString().replace("\\\\\\", "\\"); // undo the extra escaping

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws; the caller then gets an empty body.
        return "";
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public String getDateCreatedIso() {
        return DateCreatedIso;
    }

    public void setDateCreatedIso(String dateCreatedIso) {
        DateCreatedIso = dateCreatedIso;
    }

    public String getFromId() {
        return FromId;
    }

    public void setFromId(String fromId) {
        FromId = fromId;
    }

    public String getFromTypeId() {
        return FromTypeId;
    }

    public void setFromTypeId(String fromTypeId) {
        FromTypeId = fromTypeId;
    }

    public String getFromName() {
        return FromName;
    }

    public void setFromName(String fromName) {
        FromName = fromName;
    }

    public String getMessageType() {
        return MessageType;
    }

    public void setMessageType(String messageType) {
        MessageType = messageType;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getToId() {
        return ToId;
    }

    public void setToId(String toId) {
        ToId = toId;
    }

    public String getToTypeId() {
        return ToTypeId;
    }

    public void setToTypeId(String toTypeId) {
        ToTypeId = toTypeId;
    }

    public String getCustomData() {
        return CustomData;
    }

    public void setCustomData(String customData) {
        CustomData = customData;
    }

    public String getDateRead() {
        return DateRead;
    }

    public void setDateRead(String dateRead) {
        DateRead = dateRead;
    }

    /**
     * Status "0" or any value other than "1" or "2" gives false.
     */
    public Boolean getRead() {
        // Read messages are the ones marked as status 1 - archived messages are marked as 2
        return (Status.equals(STATUS_READ) || Status.equals(STATUS_ARCHIVED));
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getEventId() {
        return EventId;
    }

    public void setEventId(String eventId) {
        EventId = eventId;
    }
}
