/*
 * Keeps the app's configuration in one LoginResponse and offers typed accessors over it. Setters
 * write into the top-level Config or the SmartPanic object. Most getters read the SmartPanic's
 * nested Config first and fall back to the top-level Config. Flags stored as strings are parsed to
 * ints through Util.getIntFromString. The class also builds the alert list from twelve numbered
 * button slots, orders menu options by sort values held in Config, and converts button colors
 * between ints and hex strings. Nearly every accessor dereferences getConfig() and getSmartPanic()
 * unchecked, so whichever LoginResponse is installed must supply both.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.graphics.Color;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Option;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeMenu;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Config;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.SmartPanic;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AppConfigData {

    /**
     * Either replaced wholesale by setAlerts or rebuilt by updateAlerts; getAlerts hands out this
     * same list object, so callers share it with this class.
     */
    private ArrayList<Alert> alertsList;
    /**
     * Null until setmUrlBtnHomeMenu is called; getUrlBtnHomeMenu substitutes a fresh empty
     * instance while it is null.
     */
    private UrlBtnHomeMenu mUrlBtnHomeMenu;
    private UrlBtnHomeAlarm mUrlBtnHomeAlarm;
    /**
     * Working store that almost every setter and getter goes through; it is separate from
     * mLoginResponseRaw.
     */
    private LoginResponse mLoginResponse;
    /**
     * Written only by setmLoginResponseRaw and returned by getmLoginResponseRaw; none of the
     * config accessors read from it, so changing it does not change any getter result.
     */
    private LoginResponse mLoginResponseRaw;


    /**
     * Seeds an empty Config and SmartPanic because the setters below call getConfig() and
     * getSmartPanic() without null checks. No nested Config is set on the SmartPanic here, so
     * getters that test it for null fall through to the top-level Config.
     */
    public AppConfigData() {
        mLoginResponse = new LoginResponse();
        mLoginResponse.setConfig(new Config());
        mLoginResponse.setSmartPanic(new SmartPanic());
    }

    //region Setter and Getter Methods

    public void setLicenseVersion(String value) {
        // Written to the top-level Config only, which is also the only place getLicenseVersion
        // reads.
        mLoginResponse.getConfig().setLicenseVersion(value);
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        // Replaces the whole store, so values written earlier through the individual setters are
        // dropped unless the new response carries them. The new response must have non-null
        // getConfig() and getSmartPanic(), or most accessors here throw NullPointerException.
        mLoginResponse = loginResponse;
    }

    public void setGrupoId(String value) {
        mLoginResponse.getSmartPanic().setGrupoid(value);
    }

    public void setTrackingEnabled(int value) {
        // The int is stored as its decimal string, e.g. 1 becomes "1", and getTrackingEnabled
        // parses it back. The write goes to the top-level Config, while the getter prefers a
        // non-null value in the SmartPanic's nested Config.
        mLoginResponse.getConfig().setTrackingEnabled(String.valueOf(value));
    }

    public void setTrackingDistance(int value) {
        // Top-level only; getTrackingDistance returns the nested value instead whenever that value
        // is nonzero.
        mLoginResponse.getConfig().setTrackingDistance(value);
    }

    public void setTrackingTime(int value) {
        mLoginResponse.getConfig().setTrackingTime(value);
    }

    public void setTrackingSpeed(int value) {
        // Stored as the top-level speedmax. getTrackingSpeed reads the nested speedmax whenever a
        // nested Config exists, so this value is seen only when there is none.
        mLoginResponse.getConfig().setSpeedmax(value);
    }

    public void setTrackingBattery(boolean value) {
        // As with speed, isTrackingBattery returns the nested flag whenever a nested Config
        // exists, even if that flag is false.
        mLoginResponse.getConfig().setBattcontrol(value);
    }

    public void setAccountName(String value) {
        mLoginResponse.getSmartPanic().setNombre(value);
    }

    public void setAccountPhone(String value) {
        mLoginResponse.getSmartPanic().setTelefono(value);
    }

    public void setAwccUserId(int value) {
        mLoginResponse.getSmartPanic().setAwccUserId(value);
    }

    public void setAwccUserToken(String value) {
        mLoginResponse.getSmartPanic().setAwccusertoken(value);
    }

    public void setReaderIp(String value) {
        mLoginResponse.getConfig().setReaderIp(value);
    }

    public void setReaderPort(String value) {
        mLoginResponse.getConfig().setReaderPort(value);
    }

    public void setSmsTel(String value) {
        mLoginResponse.getConfig().setSmsTel(value);
    }

    public void setCallTel(String value) {
        // The call number lives in the TELCRA field; getCallTel reads the same field.
        mLoginResponse.getConfig().setTELCRA(value);
    }

    public void setEmail(String value) {
        mLoginResponse.getConfig().setEmail(value);
    }

    public void setSosAlarmCode(String value) {
        // The alarm code setters from here through setTestAlarmCode each write one top-level
        // Config field, and their getters read that same field with no nested lookup. A value set
        // here is therefore what the matching getter returns.
        mLoginResponse.getConfig().setCIDESOS(value);
    }

    public void setSosCancelAlarmCode(String value) {
        mLoginResponse.getConfig().setCIDRSOS(value);
    }

    public void setAssistanceAlarmCode(String value) {
        mLoginResponse.getConfig().setCIDEASSIST(value);
    }

    public void setAssistanceCancelAlarmCode(String value) {
        mLoginResponse.getConfig().setCIDRASSIST(value);
    }

    public void setFireAlarmCode(String value) {
        mLoginResponse.getConfig().setCIDEFIRE(value);
    }

    public void setFireCancelAlarmCode(String value) {
        mLoginResponse.getConfig().setCIDRFIRE(value);
    }

    public void setTestAlarmCode(String value) {
        mLoginResponse.getConfig().setCIDTST(value);
    }

    public void setBtnFire(String value) {
        // The fire and assistance button names are written top-level, but getBtnHomeFuegoNombre
        // and getBtnHomeAsistenciaNombre return a non-empty nested value in preference.
        mLoginResponse.getConfig().setBTNFIRE(value);
    }

    public void setBtnAssistance(String value) {
        mLoginResponse.getConfig().setBTNASSIST(value);
    }

    public void setSosDelayedTimerStartCode(String value) {
        // The delayed-SOS code setters pair one-to-one with the getters further down, and all of
        // them use only the top-level Config.
        mLoginResponse.getConfig().setCIDESOSDEMORADOI(value);
    }

    public void setSosDelayedTimerCancelCode(String value) {
        mLoginResponse.getConfig().setCIDRSOSDEMORADOI(value);
    }

    public void setSosDelayedRestorationCode(String value) {
        mLoginResponse.getConfig().setCIDRSOSDEMORADO(value);
    }

    public void setSosDelayedCode(String value) {
        mLoginResponse.getConfig().setCIDESOSDEMORADO(value);
    }

    public void setSosDelayedTimerNowCode(String value) {
        mLoginResponse.getConfig().setCIDESOSDEMORADONOW(value);
    }

    public void setSosDelayedTimerMinCode(String value) {
        mLoginResponse.getConfig().setCIDESOSDEMORADOMIN(value);
    }

    public void setAccountId(String value) {
        // Integer.parseInt throws NumberFormatException for non-numeric input such as "12a". "42"
        // is stored as 42, and getAccountId later returns "42".
        mLoginResponse.getSmartPanic().setIdcuenta(Integer.parseInt(value));
    }

    public void setHabilitarMultemedia(String value) {
        // This setter and the two after it target the nested Config when one exists, which matches
        // the order their getters read in. A value written here is then the one read back; with no
        // nested Config it lands at top level.
        if (mLoginResponse.getSmartPanic() != null && mLoginResponse.getSmartPanic().getConfig() != null) {
            mLoginResponse.getSmartPanic().getConfig().setHabilitarMultimedia(value);
        } else
            mLoginResponse.getConfig().setHabilitarMultimedia(value);
    }

    public void setEnvioAudioAuto(String value) {
        if (mLoginResponse.getSmartPanic() != null && mLoginResponse.getSmartPanic().getConfig() != null) {
            mLoginResponse.getSmartPanic().getConfig().setEnvioAudioAuto(value);
        } else
            mLoginResponse.getConfig().setEnvioAudioAuto(value);
    }

    public void setEnvioVideoAuto(String value) {
        if (mLoginResponse.getSmartPanic() != null && mLoginResponse.getSmartPanic().getConfig() != null) {
            mLoginResponse.getSmartPanic().getConfig().setEnvioVideoAuto(value);
        } else
            mLoginResponse.getConfig().setEnvioVideoAuto(value);
    }

    public void setSosButtonVisible(int value) {
        // Visibility ints are stored as strings, e.g. setSosButtonVisible(0) writes "0".
        // getBtnHomePanicoVisible reads it only when the nested Config has no non-null value of
        // its own.
        mLoginResponse.getConfig().setBtnHomePanico(String.valueOf(value));
    }

    public void setBtnHomeFuego(int value) {
        mLoginResponse.getConfig().setBtnHomeFuego(String.valueOf(value));
    }

    public void setBtnHomeAsistencia(int value) {
        mLoginResponse.getConfig().setBtnHomeAsistencia(String.valueOf(value));
    }

    public void setOnMyWayButtonVisible(int value) {
        mLoginResponse.getConfig().setBtnHomeEnCamino(String.valueOf(value));
    }

    public void setiAmHereButtonVisible(int value) {
        mLoginResponse.getConfig().setBtnEstoyAqui(String.valueOf(value));
    }

    public void setConfigureGroupEnabled(int value) {
        // Group settings are stringified like the visibility flags; getConfigureGroupEnabled and
        // getConfigureGroupLimit parse them back and prefer any nested value.
        mLoginResponse.getConfig().setGroupEnabled(String.valueOf(value));
    }

    public void setConfigureGroupLimit(int value) {
        mLoginResponse.getConfig().setGroupMax(String.valueOf(value));
    }

    /**
     * The int is stored as its string form and read back through getModoVecinal.
     */
    public void setModoVecinal(int modoVecinal) {
        mLoginResponse.getConfig().setModoVecinal(String.valueOf(modoVecinal));
    }

    /**
     * The feature-switch setters from here to setBtnEncuestas all stringify the int into the
     * top-level Config; each matching getter prefers a non-null nested value.
     */
    public void setFuncMisCuentas(int value) {
        mLoginResponse.getConfig().setFuncMisCuentas(String.valueOf(value));
    }

    public void setFuncMisComandos(int value) {
        mLoginResponse.getConfig().setFuncMisComandos(String.valueOf(value));
    }

    public void setFuncMisMoviles(int value) {
        mLoginResponse.getConfig().setFuncMisMoviles(String.valueOf(value));
    }

    public void setFuncMisCamaras(int value) {
        mLoginResponse.getConfig().setFuncMisCamaras(String.valueOf(value));
    }

    public void setFuncMiGrupo(int value) {
        mLoginResponse.getConfig().setFuncMiGrupo(String.valueOf(value));
    }

    public void setFuncBtnBluetooth(int i) {
        mLoginResponse.getConfig().setFuncBtnBluetooth(String.valueOf(i));
    }

    public void setBtnExtras(int i) {
        mLoginResponse.getConfig().setBtnExtras(String.valueOf(i));
    }

    public void setBtnEncuestas(int i) {
        mLoginResponse.getConfig().setBtnEncuestas(String.valueOf(i));
    }

    public void setImage(String mImage) {
        // trim() is called on the argument, so a null argument throws NullPointerException. "
        // a.png " is stored as "a.png".
        this.mLoginResponse.getConfig().setImages(mImage.trim());
    }

    public void setTrackingHeartBeat(boolean mTrackingHeartBeat) {
        // Like the battery flag, isTrackingHeartBeat reads this top-level value only when no
        // nested Config exists.
        mLoginResponse.getConfig().setHBcontrol(mTrackingHeartBeat);
    }

    public void setAlerts(ArrayList<Alert> mAlerts) {
        // Stores the caller's list itself; a later updateAlerts call replaces it with a freshly
        // built one.
        this.alertsList = mAlerts;
    }

    public void setGoogleKey(String mGoogleKey) {
        // An empty or null key stored here makes getGoogleKey return its fixed literal instead.
        mLoginResponse.getConfig().setGoogleKey(mGoogleKey);
    }

    public void setBtnMisMensajes(int btnMisMensajes) {
        // The int is stored as a string and parsed back by getModoBtnMisMensajes.
        mLoginResponse.getConfig().setBtnMisMensajes(String.valueOf(btnMisMensajes));
    }

    public void setBtnMisAlarmas(int btnMisAlarmas) {
        mLoginResponse.getConfig().setBtnMisAlarmas(String.valueOf(btnMisAlarmas));
    }

    public void setBtnIdioma(int btnIdioma) {
        mLoginResponse.getConfig().setBtnIdioma(String.valueOf(btnIdioma));
    }

    public void setBtnSugerir(int btnSugerir) {
        mLoginResponse.getConfig().setBtnSugerir(String.valueOf(btnSugerir));
    }

    public void setBtnHomeEstoyAquiNombre(String name) {
        // Names are stored exactly as given, with no trimming or null handling.
        mLoginResponse.getConfig().setBtnHomeEstoyAquiNombre(name);
    }

    public void setBtnHomeEnCaminoNombre(String name) {
        mLoginResponse.getConfig().setBtnHomeEnCaminoNombre(name);
    }

    public void setBtnHomePanicoNombre(String name) {
        mLoginResponse.getConfig().setBtnHomePanicoNombre(name);
    }

    public void setBtnHomePanicoColor(int color) {
        // The color is written as "#RRGGBB" with the alpha byte masked off, e.g. 0x80FF0000
        // becomes "#FF0000". Reading it back through parseColorFromString gives 0xFFFF0000, so any
        // transparency is lost on the round trip.
        mLoginResponse.getConfig().setBtnHomePanicoColor(convertColorIntToStringHex(color));
    }

    public void setBtnHomeFuegoColor(int color) {
        mLoginResponse.getConfig().setBtnHomeFuegoColor(convertColorIntToStringHex(color));
    }

    public void setBtnHomeAsistenciaColor(int color) {
        mLoginResponse.getConfig().setBtnHomeAsistenciaColor(convertColorIntToStringHex(color));
    }

    public void setBtnHomeEnCaminoColor(int color) {
        mLoginResponse.getConfig().setBtnHomeEnCaminoColor(convertColorIntToStringHex(color));
    }

    public void setBtnHomeEstoyAquiColor(int color) {
        mLoginResponse.getConfig().setBtnHomeEstoyAquiColor(convertColorIntToStringHex(color));
    }

    public void setLandingMobileUrl(String landingMobileUrl) {
        // A null URL is stored as "", so getLandingMobileUrl returns "" rather than null when the
        // value came through this setter.
        if (landingMobileUrl == null) mLoginResponse.getConfig().setLandingMobileUrl("");
        else mLoginResponse.getConfig().setLandingMobileUrl(landingMobileUrl);
    }

    public String getLicenseVersion() {
        // Returns "" when the Config is null, the version is null or the version is empty, so
        // callers never receive null from this method.
        if (mLoginResponse.getConfig() != null && mLoginResponse.getConfig().getLicenseVersion() != null && !mLoginResponse.getConfig().getLicenseVersion().isEmpty()) {
            return mLoginResponse.getConfig().getLicenseVersion();
        }
        return "";
    }

    public int getEnvioVideoAuto() {
        // A non-null nested string wins even if it is empty, and an empty string is passed to
        // Util.getIntFromString with 0 as its second argument. The top-level value is consulted
        // only when the nested Config or its field is null.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getEnvioVideoAuto() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getEnvioVideoAuto(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getEnvioVideoAuto(), 0);
    }

    public int getEnvioAudioAuto() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getEnvioAudioAuto() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getEnvioAudioAuto(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getEnvioAudioAuto(), 0);
    }


    public int getHabilitarMultimedia() {
        // Same nested-first lookup as the two audio/video getters, with 0 passed as the second
        // argument to Util.getIntFromString.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getHabilitarMultimedia() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getHabilitarMultimedia(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getHabilitarMultimedia(), 0);
    }

    public int getTrackingEnabled() {
        // Tracking is switched on by a nested value when one is present; a top-level value written
        // by setTrackingEnabled is read only otherwise.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getTrackingEnabled() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getTrackingEnabled(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getTrackingEnabled(), 0);
    }

    public int getTrackingDistance() {
        // Zero counts as unset here, unlike the string getters. With a nested distance of 0 and a
        // top-level distance of 50, this returns 50.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getTrackingDistance() != 0) {
            return mLoginResponse.getSmartPanic().getConfig().getTrackingDistance();
        }
        return mLoginResponse.getConfig().getTrackingDistance();
    }

    public int getTrackingTime() {
        // Same zero-as-unset rule as getTrackingDistance.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getTrackingTime() != 0) {
            return mLoginResponse.getSmartPanic().getConfig().getTrackingTime();
        }
        return mLoginResponse.getConfig().getTrackingTime();
    }

    /**
     * When the SmartPanic config is absent, this falls back to the top-level config, which is
     * where setTrackingSpeed writes.
     */
    public int getTrackingSpeed() {
        if (mLoginResponse.getSmartPanic().getConfig() != null) {
            return mLoginResponse.getSmartPanic().getConfig().getSpeedmax();
        }
        return mLoginResponse.getConfig().getSpeedmax();
    }

    public boolean isTrackingBattery() {
        // The nested flag is returned whenever a nested Config exists, with no unset check, so a
        // false there hides a true at top level.
        if (mLoginResponse.getSmartPanic().getConfig() != null) {
            return mLoginResponse.getSmartPanic().getConfig().isBattcontrol();
        }
        return mLoginResponse.getConfig().isBattcontrol();
    }

    public String getAccountName() {
        return mLoginResponse.getSmartPanic().getNombre();
    }

    public String getAccountPhone() {
        return mLoginResponse.getSmartPanic().getTelefono();
    }

    public long getAwccUserId() {
        return mLoginResponse.getSmartPanic().getAwccUserId();
    }

    public String getAwccUserToken() {
        // Null is turned into "" so callers can use the token without a null check.
        String token = mLoginResponse.getSmartPanic().getAwccusertoken();
        return token == null ? "" : token;
    }

    public String getReaderIp() {
        return mLoginResponse.getConfig().getReaderIp();
    }

    public String getReaderPort() {
        return mLoginResponse.getConfig().getReaderPort();
    }

    public String getSmsTel() {
        return mLoginResponse.getConfig().getSmsTel();
    }

    public String getCallTel() {
        return mLoginResponse.getConfig().getTELCRA();
    }

    public String getEmail() {
        return mLoginResponse.getConfig().getEmail();
    }

    public String getSosAlarmCode() {
        return mLoginResponse.getConfig().getCIDESOS();
    }

    public String getSosCancelAlarmCode() {
        return mLoginResponse.getConfig().getCIDRSOS();
    }

    public String getAssistanceAlarmCode() {
        return mLoginResponse.getConfig().getCIDEASSIST();
    }

    public String getAssistanceCancelAlarmCode() {
        return mLoginResponse.getConfig().getCIDRASSIST();
    }

    public String getFireAlarmCode() {
        return mLoginResponse.getConfig().getCIDEFIRE();
    }

    public String getFireCancelAlarmCode() {
        return mLoginResponse.getConfig().getCIDRFIRE();
    }

    public String getTestAlarmCode() {
        return mLoginResponse.getConfig().getCIDTST();
    }

    public String getBtnHomeFuegoNombre() {
        // The nested name is used only when non-empty. Otherwise the top-level name is returned
        // even if it is empty, and "" is returned when both are null.
        Config config = mLoginResponse.getSmartPanic().getConfig();
        if (config != null && config.getBTNFIRE() != null && !config.getBTNFIRE().equals("")) {
            return mLoginResponse.getSmartPanic().getConfig().getBTNFIRE();
        } else if (mLoginResponse.getConfig().getBTNFIRE() != null) {
            return mLoginResponse.getConfig().getBTNFIRE();
        }
        return "";
    }

    public String getBtnHomeAsistenciaNombre() {
        // Same precedence as getBtnHomeFuegoNombre, applied to the assistance button name.
        Config config = mLoginResponse.getSmartPanic().getConfig();
        if (config != null && config.getBTNASSIST() != null && !config.getBTNASSIST().equals("")) {
            return mLoginResponse.getSmartPanic().getConfig().getBTNASSIST();
        } else if (mLoginResponse.getConfig().getBTNASSIST() != null) {
            return mLoginResponse.getConfig().getBTNASSIST();
        }
        return "";
    }

    public String getSosDelayedTimerStartCode() {
        return mLoginResponse.getConfig().getCIDESOSDEMORADOI();
    }

    public String getSosDelayedTimerCancelCode() {
        return mLoginResponse.getConfig().getCIDRSOSDEMORADOI();
    }

    public String getSosDelayedRestorationCode() {
        return mLoginResponse.getConfig().getCIDRSOSDEMORADO();
    }

    public String getSosDelayedCode() {
        return mLoginResponse.getConfig().getCIDESOSDEMORADO();
    }

    public String getSosDelayedTimerNowCode() {
        return mLoginResponse.getConfig().getCIDESOSDEMORADONOW();
    }

    public String getSosDelayedTimerMinCode() {
        return mLoginResponse.getConfig().getCIDESOSDEMORADOMIN();
    }

    public String getAccountId() {
        // The account id is turned into a decimal string, e.g. 42 becomes "42".
        return String.valueOf(mLoginResponse.getSmartPanic().getIdcuenta());
    }

    public String getGrupoId() {
        return String.valueOf(mLoginResponse.getSmartPanic().getGrupoid());
    }

    public int getBtnHomePanicoVisible() {

        // The five visibility getters here pass 1 as the second argument to Util.getIntFromString,
        // where the group and feature getters below pass 0. Otherwise the lookup is nested first,
        // then top level.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomePanico() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomePanico(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnHomePanico(), 1);
    }

    public int getBtnHomeFuegoVisible() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeFuego() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeFuego(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnHomeFuego(), 1);
    }

    public int getBtnHomeAsistenciaVisible() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeAsistencia() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeAsistencia(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnHomeAsistencia(), 1);
    }

    public int getBtnHomeEnCaminoVisible() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeEnCamino() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeEnCamino(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnHomeEnCamino(), 1);
    }

    public int getBtnHomeEstoyAquiVisible() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnEstoyAqui() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnEstoyAqui(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnEstoyAqui(), 1);
    }

    public int getConfigureGroupEnabled() {
        // Uses the nested value whenever it is non-null, even if empty, and only then falls back
        // to the top-level string.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getGroupEnabled() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getGroupEnabled(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getGroupEnabled(), 0);
    }

    public int getConfigureGroupLimit() {
        // The group limit follows the same lookup as getConfigureGroupEnabled, with 0 as the
        // second argument.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getGroupMax() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getGroupMax(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getGroupMax(), 0);
    }

    public int getModoVecinal() {
        // The nested value is preferred, and setModoVecinal's top-level value is read otherwise.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getModoVecinal() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getModoVecinal(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getModoVecinal(), 0);
    }

    public int getFuncMisCuentas() {
        // The feature getters from here to getBtnEncuestas share one pattern: a non-null nested
        // string first, then the top-level string, each parsed with 0 as the second argument.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncMisCuentas() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncMisCuentas(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getFuncMisCuentas(), 0);
    }

    public int getFuncMisMoviles() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncMisMoviles() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncMisMoviles(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getFuncMisMoviles(), 0);
    }


    public int getFuncMisCamaras() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncMisCamaras() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncMisCamaras(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getFuncMisCamaras(), 0);
    }

    public int getFuncMisComandos() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncMisComandos() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncMisComandos(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getFuncMisComandos(), 0);
    }

    public int getFuncMiGrupo() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncMiGrupo() != null)
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncMiGrupo(), 0);

        return Util.getIntFromString(mLoginResponse.getConfig().getFuncMiGrupo(), 0);
    }

    public int getFuncBtnBluetooth() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncBtnBluetooth() != null)
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncBtnBluetooth(), 0);

        return Util.getIntFromString(mLoginResponse.getConfig().getFuncBtnBluetooth(), 0);
    }

    public int getBtnExtras() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnExtras() != null)
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnExtras(), 0);

        return Util.getIntFromString(mLoginResponse.getConfig().getBtnExtras(), 0);
    }

    public int getBtnEncuestas() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnEncuestas() != null)
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnEncuestas(), 0);

        return Util.getIntFromString(mLoginResponse.getConfig().getBtnEncuestas(), 0);
    }




    public int getBtnPedirServicio() {
        // Reads the BtnRequestService field with the same nested-then-top-level lookup; this class
        // has no setter for that field.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnRequestService() != null)
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnRequestService(), 0);

        return Util.getIntFromString(mLoginResponse.getConfig().getBtnRequestService(), 0);
    }

    public boolean isBtnExtrasNombre() {

        // True exactly when getBtnExtrasNombre would return a name taken from the response rather
        // than the localized string. Unlike most getters here, it also checks getSmartPanic() and
        // getConfig() for null.
        return (mLoginResponse.getSmartPanic() != null && mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnExtrasNombre() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnExtrasNombre().isEmpty()) ||
                (mLoginResponse.getConfig() != null && mLoginResponse.getConfig().getBtnExtrasNombre() != null && !mLoginResponse.getConfig().getBtnExtrasNombre().isEmpty());
    }

    public String getBtnExtrasNombre() {
        // A name from either Config counts only when it is non-empty. The nested one is checked
        // first.
        if (mLoginResponse.getSmartPanic() != null && mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnExtrasNombre() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnExtrasNombre().isEmpty()) {
            return mLoginResponse.getSmartPanic().getConfig().getBtnExtrasNombre();

        } else if (mLoginResponse.getConfig() != null && mLoginResponse.getConfig().getBtnExtrasNombre() != null && !mLoginResponse.getConfig().getBtnExtrasNombre().isEmpty()) {
            return mLoginResponse.getConfig().getBtnExtrasNombre();
        }
        // With no usable name in either Config, the localized R.string.alerts text from the
        // application context is returned.
        return RenvaTroApplication.getAppContext().getString(R.string.alerts);
    }


    public String getImage() {
        // Reads only the top-level Config, which is where setImage writes its trimmed value.
        return mLoginResponse.getConfig().getImages();
    }

    public boolean isTrackingHeartBeat() {
        // Same rule as isTrackingBattery: the nested flag is used whenever a nested Config exists.
        if (mLoginResponse.getSmartPanic().getConfig() != null) {
            return mLoginResponse.getSmartPanic().getConfig().isHBcontrol();
        }
        return mLoginResponse.getConfig().isHBcontrol();
    }

    public String getCueCLine() {
        return mLoginResponse.getSmartPanic().getCueClinea();
    }

    public ArrayList<Alert> getAlerts() {
        // May be null if neither setAlerts nor updateAlerts has been called yet.
        return alertsList;
    }

    public String getGoogleKey() {
        // Only the top-level Config is consulted, and both null and "" fall through to the literal
        // below.
        if (mLoginResponse.getConfig() != null && mLoginResponse.getConfig().getGoogleKey() != null && !mLoginResponse.getConfig().getGoogleKey().equals(""))
            return mLoginResponse.getConfig().getGoogleKey();

        return "YOUR_GOOGLE_API_KEY";
    }

    public int getModoBtnMisMensajes() {
        // The menu-mode getters from here to getModoBtnSugerir pass 1 as the second argument, in
        // the same way as the home visibility getters.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnMisMensajes() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnMisMensajes(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnMisMensajes(), 1);
    }

    public int getModoBtnMisAlarmas() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnMisAlarmas() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnMisAlarmas(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnMisAlarmas(), 1);
    }

    public int getModoBtnIdioma() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnIdioma() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnIdioma(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnIdioma(), 1);
    }

    public int getModoBtnSugerir() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnSugerir() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getBtnSugerir(), 1);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getBtnSugerir(), 1);
    }

    public int getModoFuncBtnBluetooth() {
        // Performs the same lookup as getFuncBtnBluetooth and returns the same value.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getFuncBtnBluetooth() != null) {
            return Util.getIntFromString(mLoginResponse.getSmartPanic().getConfig().getFuncBtnBluetooth(), 0);
        }
        return Util.getIntFromString(mLoginResponse.getConfig().getFuncBtnBluetooth(), 0);
    }

    public String getBtnHomeEstoyAquiNombre() {
        Config config = mLoginResponse.getSmartPanic().getConfig();
        // A non-empty nested name wins. Otherwise the top-level name is returned even if empty,
        // and "" is returned when both are null.
        if (config != null && config.getBtnHomeEstoyAquiNombre() != null && !config.getBtnHomeEstoyAquiNombre().equals("")) {
            return mLoginResponse.getSmartPanic().getConfig().getBtnHomeEstoyAquiNombre();

        } else if (mLoginResponse.getConfig().getBtnHomeEstoyAquiNombre() != null) {
            return mLoginResponse.getConfig().getBtnHomeEstoyAquiNombre();
        }
        return "";
    }

    public String getBtnHomeEnCaminoNombre() {
        Config config = mLoginResponse.getSmartPanic().getConfig();
        // Same precedence as getBtnHomeEstoyAquiNombre, applied to the on-my-way button name.
        if (config != null && config.getBtnHomeEnCaminoNombre() != null && !config.getBtnHomeEnCaminoNombre().equals("")) {
            return mLoginResponse.getSmartPanic().getConfig().getBtnHomeEnCaminoNombre();

        } else if (mLoginResponse.getConfig().getBtnHomeEnCaminoNombre() != null) {
            return mLoginResponse.getConfig().getBtnHomeEnCaminoNombre();
        }
        return "";
    }

    public String getBtnHomePanicoNombre() {
        Config config = mLoginResponse.getSmartPanic().getConfig();
        // Unlike the other name getters, this one also requires the top-level name to be
        // non-empty; either way an empty or null name ends as "".
        if (config != null && config.getBtnHomePanicoNombre() != null && !config.getBtnHomePanicoNombre().equals("")) {
            return mLoginResponse.getSmartPanic().getConfig().getBtnHomePanicoNombre();

        } else if (mLoginResponse.getConfig().getBtnHomePanicoNombre() != null && !mLoginResponse.getConfig().getBtnHomePanicoNombre().equals("")) {
            return mLoginResponse.getConfig().getBtnHomePanicoNombre();
        }
        return "";
    }

    public int getBtnHomePanicoColor() {
        // The color getters from here down try a non-empty nested string, then a non-empty
        // top-level string, and finally a color resource. Each string goes through
        // parseColorFromString, so a malformed value yields black rather than an exception.
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomePanicoColor() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnHomePanicoColor().equals("")) {
            return parseColorFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomePanicoColor());

        } else if (mLoginResponse.getConfig().getBtnHomePanicoColor() != null && !mLoginResponse.getConfig().getBtnHomePanicoColor().equals("")) {
            return parseColorFromString(mLoginResponse.getConfig().getBtnHomePanicoColor());
        }
        // Reached only when neither Config has a non-empty color string; the default comes from
        // the application's color resources.
        return RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_panico);
    }

    public int getBtnHomeFuegoColor() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeFuegoColor() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnHomeFuegoColor().equals("")) {
            return parseColorFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeFuegoColor());

        } else if (mLoginResponse.getConfig().getBtnHomeFuegoColor() != null && !mLoginResponse.getConfig().getBtnHomeFuegoColor().equals("")) {
            return parseColorFromString(mLoginResponse.getConfig().getBtnHomeFuegoColor());
        }
        return RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_fuego);
    }

    public int getBtnHomeAsistenciaColor() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeAsistenciaColor() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnHomeAsistenciaColor().equals("")) {
            return parseColorFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeAsistenciaColor());

        } else if (mLoginResponse.getConfig().getBtnHomeAsistenciaColor() != null && !mLoginResponse.getConfig().getBtnHomeAsistenciaColor().equals("")) {
            return parseColorFromString(mLoginResponse.getConfig().getBtnHomeAsistenciaColor());
        }
        return RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_asistencia);
    }

    public int getBtnHomeEnCaminoColor() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeEnCaminoColor() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnHomeEnCaminoColor().equals("")) {
            return parseColorFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeEnCaminoColor());

        } else if (mLoginResponse.getConfig().getBtnHomeEnCaminoColor() != null && !mLoginResponse.getConfig().getBtnHomeEnCaminoColor().equals("")) {
            return parseColorFromString(mLoginResponse.getConfig().getBtnHomeEnCaminoColor());
        }
        return RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_en_camino);
    }

    public int getBtnHomeEstoyAquiColor() {
        if (mLoginResponse.getSmartPanic().getConfig() != null && mLoginResponse.getSmartPanic().getConfig().getBtnHomeEstoyAquiColor() != null && !mLoginResponse.getSmartPanic().getConfig().getBtnHomeEstoyAquiColor().equals("")) {
            return parseColorFromString(mLoginResponse.getSmartPanic().getConfig().getBtnHomeEstoyAquiColor());

        } else if (mLoginResponse.getConfig().getBtnHomeEstoyAquiColor() != null && !mLoginResponse.getConfig().getBtnHomeEstoyAquiColor().equals("")) {
            return parseColorFromString(mLoginResponse.getConfig().getBtnHomeEstoyAquiColor());
        }
        return RenvaTroApplication.getAppContext().getResources().getColor(R.color.alarm_estoy_aqui);
    }

    public String getLandingMobileUrl() {
        // Returns "" when the Config or its URL is null.
        if (mLoginResponse.getConfig() != null && mLoginResponse.getConfig().getLandingMobileUrl() != null)
            return mLoginResponse.getConfig().getLandingMobileUrl();
        return "";
    }

    public int getBtnMenuMisContactos() {
        // Reads an int straight from the top-level Config with no nested lookup; 1 is returned
        // only when that Config is null.
        if (mLoginResponse.getConfig() != null) return mLoginResponse.getConfig().getBtnMenuMisContactos();
        return 1;
    }
    //endregion

    public ArrayList<Alert> updateAlerts(){

        // The list is rebuilt from scratch on every call, replacing any list given to setAlerts.
        // Only the top-level Config is read.
        alertsList = new ArrayList<>();

        // Slots 1 through 12 are read in order, so alert order follows slot number. If only slots
        // 2 and 5 have names, the result holds exactly those two alerts in that order.
        String name1 = mLoginResponse.getConfig().getBtnNombre1() != null ? mLoginResponse.getConfig().getBtnNombre1() : null;
        String format1 = mLoginResponse.getConfig().getBtnFormato1();
        String url1 = mLoginResponse.getConfig().getBtnUrl1();
        // The target string is parsed to an int with 0 as the second argument.
        int target1 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget1(), 0);

        // A slot is skipped when its name is null or empty, whatever its format, URL or target
        // hold.
        if (name1 != null && !name1.equals(""))
            alertsList.add(new Alert(name1, format1, url1, target1));

        String name2 = mLoginResponse.getConfig().getBtnNombre2();
        String format2 = mLoginResponse.getConfig().getBtnFormato2();
        String url2 = mLoginResponse.getConfig().getBtnUrl2();
        int target2 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget2(), 0);

        if (name2 != null && !name2.equals(""))
            alertsList.add(new Alert(name2, format2, url2, target2));

        String name3 = mLoginResponse.getConfig().getBtnNombre3();
        String format3 = mLoginResponse.getConfig().getBtnFormato3();
        String url3 = mLoginResponse.getConfig().getBtnUrl3();
        int target3 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget3(), 0);

        if (name3 != null && !name3.equals(""))
            alertsList.add(new Alert(name3, format3, url3, target3));

        String name4 = mLoginResponse.getConfig().getBtnNombre4();
        String format4 = mLoginResponse.getConfig().getBtnFormato4();
        String url4 = mLoginResponse.getConfig().getBtnUrl4();
        int target4 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget4(), 0);

        if (name4 != null && !name4.equals(""))
            alertsList.add(new Alert(name4, format4, url4, target4));

        String name5 = mLoginResponse.getConfig().getBtnNombre5();
        String format5 = mLoginResponse.getConfig().getBtnFormato5();
        String url5 = mLoginResponse.getConfig().getBtnUrl5();
        int target5 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget5(), 0);

        if (name5 != null && !name5.equals(""))
            alertsList.add(new Alert(name5, format5, url5, target5));

        String name6 = mLoginResponse.getConfig().getBtnNombre6();
        String format6 = mLoginResponse.getConfig().getBtnFormato6();
        String url6 = mLoginResponse.getConfig().getBtnUrl6();
        int target6 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget6(), 0);

        if (name6 != null && !name6.equals(""))
            alertsList.add(new Alert(name6, format6, url6, target6));

        String name7 = mLoginResponse.getConfig().getBtnNombre7();
        String format7 = mLoginResponse.getConfig().getBtnFormato7();
        String url7 = mLoginResponse.getConfig().getBtnUrl7();
        int target7 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget7(), 0);

        if (name7 != null && !name7.equals(""))
            alertsList.add(new Alert(name7, format7, url7, target7));

        String name8 = mLoginResponse.getConfig().getBtnNombre8();
        String format8 = mLoginResponse.getConfig().getBtnFormato8();
        String url8 = mLoginResponse.getConfig().getBtnUrl8();
        int target8 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget8(), 0);

        if (name8 != null && !name8.equals(""))
            alertsList.add(new Alert(name8, format8, url8, target8));

        String name9 = mLoginResponse.getConfig().getBtnNombre9();
        String format9 = mLoginResponse.getConfig().getBtnFormato9();
        String url9 = mLoginResponse.getConfig().getBtnUrl9();
        int target9 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget9(), 0);

        if (name9 != null && !name9.equals(""))
            alertsList.add(new Alert(name9, format9, url9, target9));

        String name10 = mLoginResponse.getConfig().getBtnNombre10();
        String format10 = mLoginResponse.getConfig().getBtnFormato10();
        String url10 = mLoginResponse.getConfig().getBtnUrl10();
        int target10 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget10(), 0);

        if (name10 != null && !name10.equals(""))
            alertsList.add(new Alert(name10, format10, url10, target10));

        String name11 = mLoginResponse.getConfig().getBtnNombre11();
        String format11 = mLoginResponse.getConfig().getBtnFormato11();
        String url11 = mLoginResponse.getConfig().getBtnUrl11();
        int target11 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget11(), 0);

        if (name11 != null && !name11.equals(""))
            alertsList.add(new Alert(name11, format11, url11, target11));

        String name12 = mLoginResponse.getConfig().getBtnNombre12();
        String format12 = mLoginResponse.getConfig().getBtnFormato12();
        String url12 = mLoginResponse.getConfig().getBtnUrl12();
        int target12 = Util.getIntFromString(mLoginResponse.getConfig().getBtnTarget12(), 0);

        if (name12 != null && !name12.equals(""))
            alertsList.add(new Alert(name12, format12, url12, target12));

        // Returns the same list now held in alertsList, so changes by the caller show up in
        // getAlerts.
        return alertsList;

    }

    public <T> ArrayList<T> sortMenuOptionList(ArrayList<T> list) {

        // Starts as a copy, so the caller's list is never reordered. Each element's index is then
        // overwritten as options are placed.
        ArrayList<T> sortedMenuList = new ArrayList<>(list);
        // Collects hidden options so they can be removed only after all placements are done;
        // removing them during the loop would shift the target indexes.
        ArrayList<T> inactiveOptionsList = new ArrayList<>();

        // Tracks each element's original index, which is the fallback slot passed to
        // getPositionFromId.
        int position = 0;
        for (T object : list) {
            if (object instanceof Option) {
                Option menuOption = (Option) object;
                // A sort value n puts the option at index n - 1, so n must not exceed the list
                // size or set throws IndexOutOfBoundsException. Example: [A(id 0), B(id 1)] with
                // an alarms sort of 2 and an accounts sort of 1 gives [B, A].
                sortedMenuList.set(getPositionFromId(menuOption.getId(), position), object);
                // Hidden options are still placed first, so their slots do not stay at their old
                // contents.
                if (!menuOption.isVisible()) {
                    inactiveOptionsList.add(object);
                }
            }
            // Incremented for every element, including those that are not Option, so positions
            // match indexes in the input list.
            position++;
        }
        // remove(Object) drops the first element equal to each hidden option. In the example
        // above, if B is hidden the result is [A].
        for (Object object : inactiveOptionsList) {
            sortedMenuList.remove(object);
        }
        // Elements that are not Option keep their original index unless an option was placed over
        // it.
        return sortedMenuList;
    }

    public int getPositionFromId(int id, int defaultPosition) {
        // Only ids 0, 1, 2, 4, 6 and 8 have sort values in Config; any other id keeps its original
        // position.
        switch (id) {
            case 0:
                // A sort value of 0 or less means no order was given, so the element keeps
                // defaultPosition. A value of 3 maps to index 2.
                return mLoginResponse.getConfig().getBtnMisAlarmasSort() > 0 ? mLoginResponse.getConfig().getBtnMisAlarmasSort() - 1 : defaultPosition;
            case 1:
                return mLoginResponse.getConfig().getFuncMisCuentasSort() > 0 ? mLoginResponse.getConfig().getFuncMisCuentasSort() - 1 : defaultPosition;
            case 2:
                return mLoginResponse.getConfig().getFuncMisCamarasSort() > 0 ? mLoginResponse.getConfig().getFuncMisCamarasSort() - 1 : defaultPosition;
            case 4:
                return mLoginResponse.getConfig().getFuncMiGrupoSort() > 0 ? mLoginResponse.getConfig().getFuncMiGrupoSort() - 1 : defaultPosition;
            case 6:
                return mLoginResponse.getConfig().getFuncMisMovilesSort() > 0 ? mLoginResponse.getConfig().getFuncMisMovilesSort() - 1 : defaultPosition;
            case 8:
                return mLoginResponse.getConfig().getBtnExtrasSort() > 0 ? mLoginResponse.getConfig().getBtnExtrasSort() - 1 : defaultPosition;
            default:
                return defaultPosition;
        }
    }

    private <T>ArrayList<T> removeDuplicates(ArrayList<T> list) {
        // LinkedHashSet keeps the first occurrence of each element in its original order, using
        // equals and hashCode. For example, [a, b, a, c] becomes [a, b, c].
        Set<T> set = new LinkedHashSet<T>();
        set.addAll(list);

        // The input list is emptied and refilled in place, so the returned list is the caller's
        // own object.
        list.clear();
        list.addAll(set);
        return list;
    }

    public boolean areHomeAlarmBtnsAllDisabled() {
        // True only when all five getters return exactly 0. Any other value, such as 2, counts as
        // enabled.
        return getBtnHomePanicoVisible() == 0 &&
                getBtnHomeAsistenciaVisible() == 0 &&
                getBtnHomeFuegoVisible() == 0 &&
                getBtnHomeEnCaminoVisible() == 0 &&
                getBtnHomeEstoyAquiVisible() == 0;

    }


    private String convertColorIntToStringHex(int colorInt) {
       // The mask keeps only the low 24 RGB bits and %06X pads to six uppercase hex digits. Pure
       // blue, 0xFF0000FF, becomes "#0000FF".
       return String.format("#%06X", (0xFFFFFF & colorInt));
    }

    public UrlBtnHomeAlarm getUrlBtnHomeAlarm() {
        // A fresh empty object is returned on each call while the field is null and is never
        // stored. Changes to it are lost unless it is passed to setUrlBtnHomeAlarm.
        return mUrlBtnHomeAlarm == null ? new UrlBtnHomeAlarm(): mUrlBtnHomeAlarm;
    }

    public UrlBtnHomeMenu getUrlBtnHomeMenu() {
        // Same rule as getUrlBtnHomeAlarm: the empty fallback is not kept.
        return mUrlBtnHomeMenu == null? new UrlBtnHomeMenu(): mUrlBtnHomeMenu;
    }

    public void setUrlBtnHomeAlarm(UrlBtnHomeAlarm urlBtnHomeAlarm) {
        this.mUrlBtnHomeAlarm = urlBtnHomeAlarm;
    }

    public void setmUrlBtnHomeMenu(UrlBtnHomeMenu urlBtnHomeMenu) {
        this.mUrlBtnHomeMenu = urlBtnHomeMenu;
    }

    public LoginResponse getmLoginResponseRaw() {
        return mLoginResponseRaw;
    }

    public void setmLoginResponseRaw(LoginResponse mLoginResponseRaw) {
        // The response is handed to the shared-preferences repository before the field is set, so
        // an exception there leaves the field unchanged.
        ParametersSharedPreferenceRepository.setLoginResponse(mLoginResponseRaw);
        this.mLoginResponseRaw = mLoginResponseRaw;
    }

    private int parseColorFromString(String color) {
        int c;
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". Unknown or badly
            // formed strings throw IllegalArgumentException.
            c = Color.parseColor(color);
        } catch (IllegalArgumentException iax) {
            // A string that cannot be parsed falls back to the black color resource, so the color
            // getters still return a usable color.
            c = RenvaTroApplication.getAppContext().getResources().getColor(R.color.black);
        }
        return c;
    }
}
