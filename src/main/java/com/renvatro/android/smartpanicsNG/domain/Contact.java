/*
 * Holds one contact's name and number with int flags: phoneCall and sms, plus one flag per alarm
 * kind (sos, fire, emergency, onMyWay). Only sosAlarm documents its 1 and 0 values. All flags are
 * plain ints with no range check.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class Contact {
	private int id;
	private int sosAlarm; // el valor de esta variable indica si activa o desactiva la alarma(1=Activado,0=Desactivado)
	private int fireAlarm;

	private int emergencyAlarm;
	private int onMyWayAlarm;

    private int phoneCall; // flag indicates if can to call
    private int sms; // flag indicates if sms can be sent
	private String name;
	private String number;

	/**
	 * Flags come in the order phoneCall, sms, sos, fire, emergency, onMyWay, which differs from
	 * the field declaration order; all are ints, so a swapped argument still compiles.
	 */
	public Contact(int id, String name, String number, int phoneCall, int sms, int sosAlarm, int fireAlarm, int emergencyAlarm, int onMyWayAlarm) {
		this.id = id;
		this.name = name;
		this.number = number;
        this.phoneCall = phoneCall;
        this.sms = sms;
		this.sosAlarm = sosAlarm;
		this.fireAlarm = fireAlarm;
		this.emergencyAlarm = emergencyAlarm;
		this.onMyWayAlarm = onMyWayAlarm;
	}

    /**
     * Leaves id at Java's default 0 until setId assigns one.
     */
    public Contact(String name, String number, int phoneCall, int sms, int sosAlarm, int fireAlarm, int emergencyAlarm, int onMyWayAlarm) {
        this.name = name;
        this.number = number;
        this.phoneCall = phoneCall;
        this.sms = sms;
        this.sosAlarm = sosAlarm;
        this.fireAlarm = fireAlarm;
        this.emergencyAlarm = emergencyAlarm;
        this.onMyWayAlarm = onMyWayAlarm;
    }

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSosAlarm() {
		return sosAlarm;
	}

	public void setSosAlarm(int sosAlarm) {
		this.sosAlarm = sosAlarm;
	}

	public int getFireAlarm() {
		return fireAlarm;
	}

	public void setFireAlarm(int fireAlarm) {
		this.fireAlarm = fireAlarm;
	}

	public int getEmergencyAlarm() {
		return emergencyAlarm;
	}

	public void setEmergencyAlarm(int emergencyAlarm) {
		this.emergencyAlarm = emergencyAlarm;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getOnMyWayAlarm() {
		return onMyWayAlarm;
	}

	public void setOnMyWayAlarm(int onMyWayAlarm) {
		this.onMyWayAlarm = onMyWayAlarm;
	}
}
