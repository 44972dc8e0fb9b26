package com.renvatro.android.smartpanicsNG.domain.log;

/**
 * Una fila de la tabla log. El código de alarma se lee con getCode y la columna packetid con
 * getAck.
 */
public class Log {

    private String name;
    private String day;
    private String hour;
    private String action;
    private String code;
    private String ack;
    private String json;

    public Log(String name, String day, String hour, String action, String code, String ack, String json) {
        this.name = name;
        this.day = day;
        this.hour = hour;
        this.action = action;
        this.code = code;
        this.ack = ack;
        this.json = json;
    }

    public String getName() {
        return name;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getAction() {
        return action;
    }

    public String getCode() {
        return code;
    }

    public String getAck() {
        return ack;
    }

    public String getJson() {
        return json;
    }
}
