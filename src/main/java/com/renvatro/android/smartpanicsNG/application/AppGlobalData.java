/*
 * Holds process-wide state in one mutable object: alarm settings, contacts, the dealer zone, the
 * push token and assorted runtime values and flags. The setters for the alarm fields, contacts and
 * dealer zone are package-private, so code outside this package can only read them, while
 * RenvaTroApplication, in the same package, fills them from SQLite at startup and writes them back
 * after each change. Every alarm-contact getter builds a new filtered list from the shared
 * contacts list on each call. setPushToken also writes through to the default preferences, whereas
 * loadPushToken only sets the field. Nothing here is synchronized.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.graphics.Rect;
import android.preference.PreferenceManager;

import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.domain.GeocercaDealer;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Datos globales de la ejecución. La configuración de alarmas (pin, temporizador, sonido, modo
 * oculto, SOS con botón de encendido, repetición) y los contactos y la geocerca del dealer los
 * carga y guarda RenvaTroApplication en SQLite; el token push se guarda en las preferencias por
 * defecto; el resto vive solo en memoria.
 */
public class AppGlobalData {

    // configuración de alarmas (tabla configuration)
    private String pin;
    /**
     * The defaults on these six fields apply only until RenvaTroApplication finds a configuration
     * row with _id 1; such a row overwrites all six at once.
     */
    private int timer = 5000;          // cuenta regresiva antes de enviar la alarma, en ms
    private int background = 0;        // 1 = ocultar la pantalla de alarma
    private int sound = 1;             // 1 = sonido de alarma activo
    private int sosOnPowerButton = 0;  // 1 = SOS con el botón de encendido
    private int repeatSound = 0;       // minutos entre repeticiones del sonido, 0 = sin repetir
    /**
     * Stays null unless the configuration row has a non-null timerSecons column, so readers must
     * handle null.
     */
    private TimerAlarmConfiguration timerAlarmConfiguration;

    /**
     * Starts as an empty list rather than null, so the filtering getters below work before
     * contacts are loaded; setContacts swaps in a whole new list.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Starts as a default instance, so getGeocercaDealer returns an object even when the
     * geocercaDealer table has no row.
     */
    private GeocercaDealer geocercaDealer = new GeocercaDealer();

    private String pushToken;
    /**
     * Empty string, not null, until RenvaTroApplication.onCreate stores the device id.
     */
    private String imei = "";
    private boolean signature;
    private int packetSeq;
    private int appVersion;
    private String appVersionName;
    private int dpiDensity;
    /**
     * Final and handed out by getDisplaySize, so callers fill this one Rect in place instead of
     * replacing it.
     */
    private final Rect displaySize = new Rect();
    private PollsEntity pollsEntity;
    private int inboxUnreadMessages;
    private String userIdInboxMessage;
    private boolean modulesLoaded;
    private boolean mailsLoaded;
    private boolean geofencesLoaded;

    public String getPin() {
        return pin;
    }

    void setPin(String pin) {
        this.pin = pin;
    }

    public int getTimer() {
        return timer;
    }

    void setTimer(int timer) {
        this.timer = timer;
    }

    public int getBackground() {
        return background;
    }

    void setBackground(int background) {
        this.background = background;
    }

    public int getSound() {
        return sound;
    }

    void setSound(int sound) {
        this.sound = sound;
    }

    public int getSosOnPowerButton() {
        return sosOnPowerButton;
    }

    void setSosOnPowerButton(int sosOnPowerButton) {
        this.sosOnPowerButton = sosOnPowerButton;
    }

    public int getRepeatSound() {
        return repeatSound;
    }

    void setRepeatSound(int repeatSound) {
        this.repeatSound = repeatSound;
    }

    public TimerAlarmConfiguration getTimerAlarmConfiguration() {
        return timerAlarmConfiguration;
    }

    void setTimerAlarmConfiguration(TimerAlarmConfiguration timerAlarmConfiguration) {
        this.timerAlarmConfiguration = timerAlarmConfiguration;
    }

    /**
     * Returns the live list and not a copy, so changes made by a caller change this shared state
     * directly.
     */
    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Keeps contacts whose sosAlarm flag is exactly 1, in list order; for flags 1, 0, 1 the result
     * holds the first and third contacts. No match gives an empty list, never null.
     */
    public List<Contact> getSosAlarmContact() {
        List<Contact> list = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getSosAlarm() == 1) list.add(contact);
        }
        return list;
    }

    /**
     * Same filter as the SOS list, but on fireAlarm == 1.
     */
    public List<Contact> getFireAlarmContact() {
        List<Contact> list = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getFireAlarm() == 1) list.add(contact);
        }
        return list;
    }

    /**
     * Assistance recipients are the contacts with emergencyAlarm == 1; no field here is named
     * after assistance.
     */
    public List<Contact> getAssistanceAlarmContact() {
        List<Contact> list = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getEmergencyAlarm() == 1) list.add(contact);
        }
        return list;
    }

    /**
     * Same filter on onMyWayAlarm == 1.
     */
    public List<Contact> getOnMyWayAlarmContact() {
        List<Contact> list = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getOnMyWayAlarm() == 1) list.add(contact);
        }
        return list;
    }

    public GeocercaDealer getGeocercaDealer() {
        return geocercaDealer;
    }

    void setGeocercaDealer(GeocercaDealer geocercaDealer) {
        this.geocercaDealer = geocercaDealer;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
        // apply() writes to disk asynchronously, but the field above is already updated, so
        // getPushToken sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(RenvaTroApplication.getAppContext()).edit()
                .putString(AppParams.FIR_PUSH_TOKEN, pushToken).apply();
    }

    /**
     * Sets only the field, for startup, when the value has just been read from the same preference
     * key and writing it back would be redundant.
     */
    void loadPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isSignature() {
        return signature;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public int getPacketSeq() {
        return packetSeq;
    }

    public void setPacketSeq(int packetSeq) {
        this.packetSeq = packetSeq;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getDpiDensity() {
        return dpiDensity;
    }

    public void setDpiDensity(int dpiDensity) {
        this.dpiDensity = dpiDensity;
    }

    /**
     * SplashActivity la completa con el tamaño de la pantalla.
     */
    public Rect getDisplaySize() {
        // Returns the final Rect itself; callers write the screen bounds into it rather than
        // setting a new object.
        return displaySize;
    }

    public PollsEntity getPollsEntity() {
        return pollsEntity;
    }

    public void setPollsEntity(PollsEntity pollsEntity) {
        this.pollsEntity = pollsEntity;
    }

    public int getInboxUnreadMessages() {
        return inboxUnreadMessages;
    }

    public void setInboxUnreadMessages(int inboxUnreadMessages) {
        this.inboxUnreadMessages = inboxUnreadMessages;
    }

    public String getUserIdInboxMessage() {
        return userIdInboxMessage;
    }

    public void setUserIdInboxMessage(String userIdInboxMessage) {
        this.userIdInboxMessage = userIdInboxMessage;
    }

    public boolean isModulesLoaded() {
        return modulesLoaded;
    }

    public void setModulesLoaded(boolean modulesLoaded) {
        this.modulesLoaded = modulesLoaded;
    }

    public void setMailsLoaded(boolean mailsLoaded) {
        this.mailsLoaded = mailsLoaded;
    }

    public void setGeofencesLoaded(boolean geofencesLoaded) {
        this.geofencesLoaded = geofencesLoaded;
    }
}
