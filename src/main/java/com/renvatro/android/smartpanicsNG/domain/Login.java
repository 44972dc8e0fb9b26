/*
 * Holds one login's settings as a mutable bean: connection values, alarm code strings, tracking
 * parameters, feature switches with their sort values, a list of Alert entries and a
 * HomeConfiguration. It has no logic of its own. Setters store values as given, with no checks,
 * and each getter hands back exactly what was stored. Until something sets them, object fields
 * read as null, int fields as 0 and boolean fields as false, so callers cannot assume any value is
 * present.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;

import java.util.ArrayList;

/**
 * Any field can be changed at any time through its setter, so a shared instance reflects the
 * latest write from any holder.
 */
public class Login {

    /**
     * ip and puerto are both kept as plain text, and nothing here parses them, so a non-numeric
     * puerto is stored without complaint.
     */
    private String ip;
    private String puerto;
    private String smsTel;
    private String email;

    private String image;
    /**
     * Each alarm code and its cancel code live in separate fields that nothing links, so setting
     * one leaves its counterpart unchanged, possibly still null.
     */
    private String sosAlarmCode;
    private String assistanceAlarmCode;
    private String sosCancelAlarmCode;
    private String assistanceCancelAlarmCode;
    private String fireAlarmCode;
    private String fireCancelAlarmCode;
    private String testAlarmCode;
    /**
     * This field is read and written only through getCallTel and setCallTel; no accessor carries
     * the field's own name.
     */
    private String phoneTel;
    /**
     * btnFire and btnAssistance are Strings, whereas btnExtras and btnEncuestas further down are
     * ints, so the button settings use two different value types.
     */
    private String btnFire;
    private String btnAssistance;
    private String accountName;
    private String accountId;
    /**
     * The six sosDelayed code fields are independent strings; this class does not require that all
     * or any of them be set together.
     */
    private String sosDelayedCode;
    private String sosDelayedTimerStartCode;
    private String sosDelayedTimerCancelCode;
    private String sosDelayedTimerNowCode;
    private String sosDelayedTimerMinCode;
    private String sosDelayedRestorationCode;
    /**
     * trackingEnabled is an int rather than a boolean, so any non-zero value is possible; it
     * defaults to 0, while trackingBattery and trackingHeartBeat are real booleans defaulting to
     * false.
     */
    private int trackingEnabled;
    /**
     * trackingTime, trackingDistance and trackingSpeed take any int, including zero or negative
     * values, because the setters do not check ranges.
     */
    private int trackingTime;
    private int trackingDistance;
    private int trackingSpeed;
    private boolean trackingBattery;
    private boolean trackingHeartBeat;
    /**
     * Stays null until setAlerts is called; afterwards getAlerts returns that same list object, so
     * adding or removing entries through either reference changes what every holder sees.
     */
    private ArrayList<Alert> alerts;
    private String agreement;
    private String accountPhone;
    /**
     * configureGroupLimit is stored as given, so a negative limit is not rejected here.
     */
    private int configureGroupEnabled;
    private int configureGroupLimit;
    private String grupoId;
    /**
     * This field and several others below (envioAudioAuto, envioVideoAuto, awccUserId,
     * awccUserToken, defaultedToHttps) are package-private, so classes in this package can assign
     * them directly without going through their setters.
     */
    boolean unallocatedAccount;
    /**
     * The setter stores the reference it receives, so later changes made to that HomeConfiguration
     * object are visible through this Login.
     */
    private HomeConfiguration homeConfiguration;
    int envioAudioAuto;
    int envioVideoAuto;
    private int btnExtras;
    private int btnEncuestas;
    private int modoVecinal;

    /**
     * Each func switch and its matching Sort value are separate ints; nothing here ties a switch
     * to its sort value or keeps sort values unique, so two options may share the same order.
     */
    private int funcMisCuentas;
    private int funcMisMoviles;
    private int funcMisCamaras;
    private int funcMiGrupo;
    private int funcBtnBluetooth;
    private int btnMisAlarmasSort;
    private int btnMisMensajesSort;
    private int funcMisCuentasSort;
    private int funcMisMovilesSort;
    private int funcMiGrupoSort;
    private int funcMisCamarasSort;
    /**
     * Defaults to 0 until set, so a zero id cannot be told apart from one that was never assigned.
     */
    long awccUserId;
    String awccUserToken;
    /**
     * Starts false and changes only through setDefaultedToHttps or a direct assignment from within
     * the package.
     */
    boolean defaultedToHttps = false;

    public int getEnvioAudioAuto() {
        return envioAudioAuto;
    }

    public int getEnvioVideoAuto() {
        return envioVideoAuto;
    }

    public void setEnvioAudioAuto(int envioAudioAuto) {
        this.envioAudioAuto = envioAudioAuto;
    }

    public void setEnvioVideoAuto(int envioVideoAuto) {
        this.envioVideoAuto = envioVideoAuto;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPuerto() {
        return puerto;
    }

    public void setPuerto(String puerto) {
        this.puerto = puerto;
    }

    public String getSmsTel() {
        return smsTel;
    }

    public void setSmsTel(String smsTel) {
        this.smsTel = smsTel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSosAlarmCode() {
        return sosAlarmCode;
    }

    public void setSosAlarmCode(String sosAlarmCode) {
        this.sosAlarmCode = sosAlarmCode;
    }

    public String getSosCancelAlarmCode() {
        return sosCancelAlarmCode;
    }

    public void setSosCancelAlarmCode(String sosCancelAlarmCode) {
        this.sosCancelAlarmCode = sosCancelAlarmCode;
    }

    public String getAssistanceAlarmCode() {
        return assistanceAlarmCode;
    }

    public void setAssistanceAlarmCode(String assistanceAlarmCode) {
        this.assistanceAlarmCode = assistanceAlarmCode;
    }

    public String getAssistanceCancelAlarmCode() {
        return assistanceCancelAlarmCode;
    }

    public void setAssistanceCancelAlarmCode(String assistanceCancelAlarmCode) {
        this.assistanceCancelAlarmCode = assistanceCancelAlarmCode;
    }

    public String getFireAlarmCode() {
        return fireAlarmCode;
    }

    public void setFireAlarmCode(String fireAlarmCode) {
        this.fireAlarmCode = fireAlarmCode;
    }

    public String getFireCancelAlarmCode() {
        return fireCancelAlarmCode;
    }

    public void setFireCancelAlarmCode(String fireCancelAlarmCode) {
        this.fireCancelAlarmCode = fireCancelAlarmCode;
    }

    public String getTestAlarmCode() {
        return testAlarmCode;
    }

    public void setTestAlarmCode(String testAlarmCode) {
        this.testAlarmCode = testAlarmCode;
    }

    /**
     * Returns the phoneTel field; the "call" name appears only on the accessors, not on the stored
     * field.
     */
    public String getCallTel() {
        return phoneTel;
    }

    /**
     * Writes phoneTel, which getCallTel later returns; passing null clears it.
     */
    public void setCallTel(String phoneTel) {
        this.phoneTel = phoneTel;
    }

    public String getBtnFire() {
        return btnFire;
    }

    public void setBtnFire(String btnFire) {
        this.btnFire = btnFire;
    }

    public String getBtnAssistance() {
        return btnAssistance;
    }

    public void setBtnAssistance(String btnAssistance) {
        this.btnAssistance = btnAssistance;
    }

    public String getSosDelayedTimerStartCode() {
        return sosDelayedTimerStartCode;
    }

    public void setSosDelayedTimerStartCode(String sosDelayedTimerStartCode) {
        this.sosDelayedTimerStartCode = sosDelayedTimerStartCode;
    }

    public String getSosDelayedTimerCancelCode() {
        return sosDelayedTimerCancelCode;
    }

    public void setSosDelayedTimerCancelCode(String sosDelayedTimerCancelCode) {
        this.sosDelayedTimerCancelCode = sosDelayedTimerCancelCode;
    }

    public String getSosDelayedRestorationCode() {
        return sosDelayedRestorationCode;
    }

    public void setSosDelayedRestorationCode(String sosDelayedRestorationCode) {
        this.sosDelayedRestorationCode = sosDelayedRestorationCode;
    }

    public String getSosDelayedCode() {
        return sosDelayedCode;
    }

    public void setSosDelayedCode(String sosDelayedCode) {
        this.sosDelayedCode = sosDelayedCode;
    }

    public String getSosDelayedTimerMinCode() {
        return sosDelayedTimerMinCode;
    }

    public void setSosDelayedTimerMinCode(String sosDelayedTimerMinCode) {
        this.sosDelayedTimerMinCode = sosDelayedTimerMinCode;
    }

    public String getSosDelayedTimerNowCode() {
        return sosDelayedTimerNowCode;
    }

    public void setSosDelayedTimerNowCode(String sosDelayedTimerNowCode) {
        this.sosDelayedTimerNowCode = sosDelayedTimerNowCode;
    }

    public int getTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(int trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public int getTrackingTime() {
        return trackingTime;
    }

    public void setTrackingTime(int trackingTime) {
        this.trackingTime = trackingTime;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    public void setTrackingDistance(int trackingDistance) {
        this.trackingDistance = trackingDistance;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * @return The accountPhone
     */
    public String getAccountPhone() {
        return accountPhone;
    }

    /**
     * @param accountPhone The accountPhone
     */
    public void setAccountPhone(String accountPhone) {
        this.accountPhone = accountPhone;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return The agreement
     */
    public String getAgreement() {
        return agreement;
    }

    /**
     * @param agreement The agreement
     */
    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public int getConfigureGroupEnabled() {
        return configureGroupEnabled;
    }

    public void setConfigureGroupEnabled(int configureGroupEnabled) {
        this.configureGroupEnabled = configureGroupEnabled;
    }

    public int getConfigureGroupLimit() {
        return configureGroupLimit;
    }

    public void setConfigureGroupLimit(int configureGroupLimit) {
        this.configureGroupLimit = configureGroupLimit;
    }

    public String getGrupoId() {
        return grupoId;
    }

    public void setGrupoId(String grupoId) {
        this.grupoId = grupoId;
    }

    /**
     * Reads the package-private flag, which may also have been written directly by code in the
     * same package rather than through setUnallocatedAccount.
     */
    public boolean isUnallocatedAccount() {
        return unallocatedAccount;
    }

    public void setUnallocatedAccount(boolean unallocatedAccount) {
        this.unallocatedAccount = unallocatedAccount;
    }

    public HomeConfiguration getHomeConfiguration() {
        return homeConfiguration;
    }

    public void setHomeConfiguration(HomeConfiguration homeConfiguration) {
        this.homeConfiguration = homeConfiguration;
    }

    /**
     * Returns 0 when no id was ever set, because the long field keeps Java's default.
     */
    public long getAwccUserId() {
        return awccUserId;
    }

    public void setAwccUserId(long awccUserId) {
        this.awccUserId = awccUserId;
    }

    public String getAwccUserToken() {
        return awccUserToken;
    }

    public void setAwccUserToken(String awccUserToken) {
        this.awccUserToken = awccUserToken;
    }

    /**
     * Reports only the stored flag; this class never switches any connection setting to HTTPS by
     * itself.
     */
    public boolean isDefaultedToHttps() {
        return defaultedToHttps;
    }

    public void setDefaultedToHttps(boolean defaultedToHttps) {
        this.defaultedToHttps = defaultedToHttps;
    }

    public int getTrackingSpeed() {
        return trackingSpeed;
    }

    public void setTrackingSpeed(int trackingSpeed) {
        this.trackingSpeed = trackingSpeed;
    }

    public boolean isTrackingBattery() {
        return trackingBattery;
    }

    public void setTrackingBattery(boolean trackingBattery) {
        this.trackingBattery = trackingBattery;
    }

    public boolean isTrackingHeartBeat() {
        return trackingHeartBeat;
    }

    public void setTrackingHeartBeat(boolean trackingHeartBeat) {
        this.trackingHeartBeat = trackingHeartBeat;
    }

    /**
     * Returns the live list, not a copy, or null if setAlerts was never called.
     */
    public ArrayList<Alert> getAlerts() {
        return alerts;
    }

    /**
     * Stores the given list reference; a null argument makes getAlerts return null again.
     */
    public void setAlerts(ArrayList<Alert> alerts) {
        this.alerts = alerts;
    }

    public int getBtnExtras() {
        return btnExtras;
    }

    public void setBtnExtras(int btnExtras) {
        this.btnExtras = btnExtras;
    }

    public int getBtnEncuestas() {
        return btnEncuestas;
    }

    public void setBtnEncuestas(int btnEncuestas) {
        this.btnEncuestas = btnEncuestas;
    }

    public int getModoVecinal() {
        return modoVecinal;
    }

    public void setModoVecinal(int modoVecinal) {
        this.modoVecinal = modoVecinal;
    }

    public int getFuncMisCuentas() {
        return funcMisCuentas;
    }

    public void setFuncMisCuentas(int funcMisCuentas) {
        this.funcMisCuentas = funcMisCuentas;
    }

    public int getFuncMisMoviles() {
        return funcMisMoviles;
    }

    public void setFuncMisMoviles(int funcMisMoviles) {
        this.funcMisMoviles = funcMisMoviles;
    }

    public int getFuncMisCamaras() {
        return funcMisCamaras;
    }

    public void setFuncMisCamaras(int funcMisCamaras) {
        this.funcMisCamaras = funcMisCamaras;
    }

    public int getFuncMiGrupo() {
        return funcMiGrupo;
    }

    public void setFuncMiGrupo(int funcMiGrupo) {
        this.funcMiGrupo = funcMiGrupo;
    }

    public int getFuncBtnBluetooth() {
        return funcBtnBluetooth;
    }

    public void setFuncBtnBluetooth(int funcBtnBluetooth) {
        this.funcBtnBluetooth = funcBtnBluetooth;
    }

    public int getBtnMisAlarmasSort() {
        return btnMisAlarmasSort;
    }

    public void setBtnMisAlarmasSort(int btnMisAlarmasSort) {
        this.btnMisAlarmasSort = btnMisAlarmasSort;
    }

    public int getFuncMisCuentasSort() {
        return funcMisCuentasSort;
    }

    public void setFuncMisCuentasSort(int funcMisCuentasSort) {
        this.funcMisCuentasSort = funcMisCuentasSort;
    }

    public int getFuncMisMovilesSort() {
        return funcMisMovilesSort;
    }

    public void setFuncMisMovilesSort(int funcMisMovilesSort) {
        this.funcMisMovilesSort = funcMisMovilesSort;
    }

    public int getFuncMiGrupoSort() {
        return funcMiGrupoSort;
    }

    public void setFuncMiGrupoSort(int funcMiGrupoSort) {
        this.funcMiGrupoSort = funcMiGrupoSort;
    }

    public int getBtnMisMensajesSort() {
        return btnMisMensajesSort;
    }

    public void setBtnMisMensajesSort(int btnMisMensajesSort) {
        this.btnMisMensajesSort = btnMisMensajesSort;
    }

    public int getFuncMisCamarasSort() {
        return funcMisCamarasSort;
    }

    public void setFuncMisCamarasSort(int funcMisCamarasSort) {
        this.funcMisCamarasSort = funcMisCamarasSort;
    }
}
