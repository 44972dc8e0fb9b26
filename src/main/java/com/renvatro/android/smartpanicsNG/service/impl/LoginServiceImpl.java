/*
 * Logs a device in to the smart-panic server and turns the server's JSON reply into a Login
 * object. The login method builds a GET URL whose query carries the device data as encoded JSON
 * and hands it to an HttpGetRequest; the anonymous HttpRequestListener then parses the reply,
 * saves default button and tracking settings to shared preferences, calls back the
 * ServiceFinishedListener and starts an inbox fetch. The same method calls itself again in two
 * cases: with a lower ConfigVersion when the reply has no Config block, and over HTTPS when a
 * plain-HTTP request fails. The two JSON config fields are filled while a reply is parsed and are
 * read by getValue, and cancel stops whichever request was started last.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.HomeConfiguration;
import com.renvatro.android.smartpanicsNG.domain.Login;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.LoginService;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state across calls, so one instance serves one login at a time; a new login or retry
 * replaces the stored request and config objects.
 */
public class LoginServiceImpl implements LoginService {
    /**
     * Server-wide settings from "Config" and per-device settings from "SmartPanic.config";
     * getValue reads the device object first and falls back to the general one.
     */
    private JSONObject mJsonDeviceConfig, mJsonGeneralConfig;
    private ServiceFinishedListener listener;
    private HttpGetRequest mHttpGetRequest;
    private String ip, telefono, imei, modelo, marca, version, tipo, nombre, accountId;
    private int port;

    /**
     * Default entry point: starts with the stored protocol (useHTTPS false) and ConfigVersion 3,
     * so one missing-Config fallback down to 2 is still possible.
     */
    @Override
    public void login(ServiceFinishedListener listener, final String ip, final int port, final String telefono,
                      final String imei, final String modelo, final String marca, final String version, final String tipo, final String nombre,
                      final String accountId, final String grupoId) {
        login(listener, ip, port, telefono, imei, modelo, marca, version, tipo, nombre, accountId, grupoId, false, 3);
    }

    /**
     * Full variant used by the default overload and by both retries; useHTTPS forces the HTTPS
     * protocol and port 443, and configVersion is sent to the server and lowered on fallback.
     */
    public void login(final ServiceFinishedListener listener, final String ip, final int port, final String telefono,
                      final String imei, final String modelo, final String marca, final String version, final String tipo, final String nombre,
                      final String accountId, final String grupoId, final boolean useHTTPS, final int configVersion) {
        this.listener = listener;
        this.ip = ip;
        this.port = port;
        this.telefono = telefono;
        this.imei = imei;
        this.modelo = modelo;
        this.marca = marca;
        this.version = version;
        this.tipo = tipo;
        this.nombre = nombre;
        this.accountId = accountId;

        // The Formatter writes straight into strB, so the query parameters appended below follow
        // the formatted base URL in the same buffer.
        StringBuilder strB = new StringBuilder();
        Formatter formatter = new Formatter(strB, Locale.US);
        try {
            JSONObject json = new JSONObject();
            json.put("ConfigVersion", configVersion);
            json.put("Telefono", telefono);
            json.put("Imei", imei);
            json.put("Modelo", modelo);
            json.put("Marca", marca);
            json.put("Version", version);
            json.put("Tipo", tipo);
            json.put("Nombre", nombre);
            // The push token is read from global app data at call time, so it must be set before
            // login for the server to receive it.
            json.put("pushToken", RenvaTroApplication.getAppGlobalData().getPushToken());

            // CuentaId is sent only for a non-empty id and as a number; a non-numeric or null id
            // throws here, is caught below, and ends in listener.error() with no request sent.
            if (!accountId.equals(""))
                json.put("CuentaId", Long.valueOf(accountId));

            if (!grupoId.equals(""))
                json.put("GrupoId", grupoId);

            // Example: ip " My Host.com", port 8080, useHTTPS false gives "<stored
            // protocol>://myhost.com:8080/rest/smartpanic/login"; with useHTTPS true the port
            // becomes 443 whatever port was passed.
            String protocol = useHTTPS ? Constants.PROTOCOL_HTTPS : ParametersSharedPreferenceRepository.getProtocol();
            formatter.format(protocol + "://" + ip.replace(" ", "").toLowerCase(Locale.US) + ":" + (useHTTPS ? 443 : port) + "/rest/smartpanic/login");
            strB.append("?Json=");
            // The whole JSON payload is percent-encoded so it fits as the value of the single Json
            // query parameter.
            strB.append(Uri.encode(json.toString()));
            strB.append(Util.getTimeStampParam(false));
        } catch (Exception ex) {
            // Any failure while building the URL is reported as error(), unlike reply-parsing
            // failures, which call finished(null).
            listener.error();
            return;
        }

        String oAuthToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("LOGIN", "Sending login request");
        String url = strB.toString();
        // Runs when the request completes; progress updates are ignored.
        HttpRequestListener httpListener = new HttpRequestListener() {

            @Override
            public void onProgressUpdated(int percent) {
            }

            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    try {
                        Log.d("RenvaTro", "Login response received");
                        JSONObject jsonMain = new JSONObject(response);
                        JSONObject jsonAccount;
                        Login login = new Login();

                        // Both CTANOASIGN and DISABLED are reported the same way, as an
                        // unallocated account with no other fields set; the early return sits
                        // inside the null check, so with no listener parsing goes on below.
                        if (jsonMain.has("STATUS")) {
                            if (jsonMain.getString("STATUS").equals("CTANOASIGN")) {
                                login.setUnallocatedAccount(true);
                                if (listener != null) {
                                    listener.finished(login);
                                    return;
                                }
                            } else if (jsonMain.getString("STATUS").equals("DISABLED")) {
                                login.setUnallocatedAccount(true);
                                if (listener != null) {
                                    listener.finished(login);
                                    return;
                                }
                            }
                        }
                        login.setUnallocatedAccount(false);

                        // Fallback for servers that omit Config at the requested version: 3 is
                        // retried as 2; at 2 no retry happens, getJSONObject below throws, and the
                        // listener gets finished(null).
                        if ((jsonMain.has("Config") == false) && (configVersion > 2)) {
                            login(listener, ip, port, telefono, imei, modelo, marca, version, tipo, nombre, accountId, grupoId, useHTTPS, configVersion - 1);
                            return;
                        }

                        // The getString calls below are required keys: if any one is missing a
                        // JSONException ends the whole parse with finished(null), while optString
                        // keys take the given default.
                        mJsonGeneralConfig = jsonMain.getJSONObject("Config");
                        login.setIp(mJsonGeneralConfig.optString("readerIp", "0.0.0.0"));
                        login.setPuerto(mJsonGeneralConfig.optString("readerPort", "0"));
                        login.setImage(mJsonGeneralConfig.getString("images").trim());
                        // Strips plus signs, so "+123" is stored as "123".
                        login.setSmsTel(mJsonGeneralConfig.getString("smsTel").replace("+", ""));
                        login.setEmail(mJsonGeneralConfig.getString("email"));
                        login.setCallTel(mJsonGeneralConfig.getString("TELCRA"));
                        login.setBtnFire(mJsonGeneralConfig.getString("BTNFIRE"));
                        login.setBtnAssistance(mJsonGeneralConfig.getString("BTNASSIST"));
                        login.setAgreement(mJsonGeneralConfig.optString("AGREEMENT", ""));
                        if (login.getAgreement() == null) login.setAgreement("");
                        login.setSosAlarmCode(mJsonGeneralConfig.getString("CIDESOS"));
                        login.setSosCancelAlarmCode(mJsonGeneralConfig.getString("CIDRSOS"));
                        login.setFireAlarmCode(mJsonGeneralConfig.getString("CIDEFIRE"));
                        login.setFireCancelAlarmCode(mJsonGeneralConfig.getString("CIDRFIRE"));
                        login.setAssistanceAlarmCode(mJsonGeneralConfig.getString("CIDEASSIST"));
                        login.setAssistanceCancelAlarmCode(mJsonGeneralConfig.getString("CIDRASSIST"));
                        login.setTestAlarmCode(mJsonGeneralConfig.getString("CIDTST"));
                        // Alert buttons are read only when btn-nombre-1 is set; slots 1 to 12 are
                        // then scanned and empty names skipped, so names in slots 1 and 3 give two
                        // alerts. With no first name, alerts are set to null rather than an empty
                        // list.
                        if (!mJsonGeneralConfig.optString("btn-nombre-1").equals("")) {
                            ArrayList<Alert> alerts = new ArrayList<>();
                            for (int i = 1; i <= 12; i++)
                                if (!mJsonGeneralConfig.optString("btn-nombre-" + i).equals(""))
                                    alerts.add(new Alert(
                                            mJsonGeneralConfig.optString("btn-nombre-" + i),
                                            mJsonGeneralConfig.optString("btn-formato-" + i),
                                            mJsonGeneralConfig.optString("btn-url-" + i),
                                            Util.getIntFromString(mJsonGeneralConfig.optString("btn-target-" + i), 0)));
                            login.setAlerts(alerts);
                        } else {
                            login.setAlerts(null);
                        }

                        // Delayed-SOS event codes are optional and each falls back to a fixed
                        // default code.
                        login.setSosDelayedTimerStartCode(mJsonGeneralConfig.optString("CIDESOSDEMORADOI", "E126"));
                        login.setSosDelayedTimerCancelCode(mJsonGeneralConfig.optString("CIDRSOSDEMORADOI", "R126"));
                        login.setSosDelayedCode(mJsonGeneralConfig.optString("CIDESOSDEMORADO", "E125"));
                        login.setSosDelayedTimerNowCode(mJsonGeneralConfig.optString("CIDESOSDEMORADONOW", "E125"));
                        login.setSosDelayedTimerMinCode(mJsonGeneralConfig.optString("CIDSOSDEMORADOMIN", "E126"));
                        login.setSosDelayedRestorationCode(mJsonGeneralConfig.optString("CIDRSOSDEMORADO", "R126"));


                        // SmartPanic, nombre, telefono, idcuenta and grupoid are required; the
                        // numeric ids are stored as strings, and a missing user token falls back
                        // to AppParams.OAUTH_TOKEN.
                        jsonAccount = jsonMain.getJSONObject("SmartPanic");
                        login.setAccountName(jsonAccount.getString("nombre"));
                        login.setAccountPhone(jsonAccount.getString("telefono"));
                        login.setAccountId(String.valueOf(jsonAccount.getLong("idcuenta")));
                        login.setGrupoId(String.valueOf(jsonAccount.getLong("grupoid")));
                        login.setAwccUserId(jsonAccount.optLong("awccUserId", 0));
                        login.setAwccUserToken(jsonAccount.optString("awccusertoken", AppParams.OAUTH_TOKEN));
                        // Menu sort positions come from the general config, defaulting to 0
                        // through 5 in the order listed.
                        login.setBtnEncuestas(mJsonGeneralConfig.optInt("btnEncuesta", 0));
                        login.setBtnMisAlarmasSort(mJsonGeneralConfig.optInt("btnMisAlarmasSort", 0));
                        login.setFuncMisCuentasSort(mJsonGeneralConfig.optInt("funcMisCuentasSort", 1));
                        login.setFuncMisMovilesSort(mJsonGeneralConfig.optInt("funcMisMovilesSort", 2));
                        login.setFuncMiGrupoSort(mJsonGeneralConfig.optInt("funcMiGrupoSort", 3));
                        login.setFuncMisCamarasSort(mJsonGeneralConfig.optInt("funcMisCamarasSort", 4));
                        login.setBtnMisMensajesSort(mJsonGeneralConfig.optInt("btnMisMensajesSort", 5));

                        HomeConfiguration homeConfig = new HomeConfiguration();
                        // A per-device config overrides the general one; without it every setting
                        // below comes from the general config.
                        if (jsonAccount.has("config")) {
                            mJsonDeviceConfig = jsonAccount.getJSONObject("config");

                            // The tracking trio is switched as a unit: the device values, with
                            // their own defaults, are used only when the device defines
                            // trackingEnabled; otherwise all three come from the general config.
                            if (mJsonDeviceConfig.optInt("trackingEnabled", -1) != -1){
                                login.setTrackingEnabled(mJsonDeviceConfig.optInt("trackingEnabled", 0));
                                login.setTrackingDistance(mJsonDeviceConfig.optInt("trackingDistance", 500));
                                login.setTrackingTime(mJsonDeviceConfig.optInt("trackingTime", 300));
                            }else {
                                login.setTrackingEnabled(mJsonGeneralConfig.optInt("trackingEnabled", 0));
                                login.setTrackingDistance(mJsonGeneralConfig.optInt("trackingDistance", 500));
                                login.setTrackingTime(mJsonGeneralConfig.optInt("trackingTime", 300));
                            }

                            // These settings read only the device config, with no fall back to the
                            // general config even when the device omits a key.
                            login.setConfigureGroupEnabled(mJsonDeviceConfig.optInt("groupEnabled", 0));
                            login.setConfigureGroupLimit(mJsonDeviceConfig.optInt("groupMax", 0));
                            login.setTrackingSpeed(mJsonDeviceConfig.optInt("speedmax", 0));
                            login.setTrackingBattery(mJsonDeviceConfig.optBoolean("battcontrol", false));
                            login.setTrackingHeartBeat(mJsonDeviceConfig.optBoolean("HBcontrol", false));
                            login.setEnvioAudioAuto(mJsonDeviceConfig.optInt("envioAudioAuto", 0));
                            login.setEnvioVideoAuto(mJsonDeviceConfig.optInt("envioVideoAuto", 0));
                            // Visibility flags use getValue, which falls back key by key, so a
                            // device can override some buttons and inherit the rest.
                            homeConfig.setSosButtonVisible(getValue("btnHomePanico"));
                            homeConfig.setFireButtonVisible(getValue("btnHomeFuego"));
                            homeConfig.setEmergencyButtonVisible(getValue("btnHomeAsistencia"));
                            homeConfig.setOnMyWayButtonVisible(getValue("btnHomeEnCamino"));
                            login.setBtnExtras(getValue("btnExtras"));
                            homeConfig.setiAmHereButtonVisible(getValue("btnEstoyAqui"));
                            login.setModoVecinal(getValue("modoVecinal"));
                            login.setFuncMisCuentas(getValue("funcMisCuentas"));
                            login.setFuncMisMoviles(getValue("funcMisMoviles"));
                            login.setFuncMisCamaras(getValue("funcMisCamaras"));
                            login.setFuncMiGrupo(getValue("funcMiGrupo"));
                            login.setFuncBtnBluetooth(getValue("funcbtnBluetooth"));
                            login.setHomeConfiguration(homeConfig);

                        } else {
                            login.setTrackingEnabled(mJsonGeneralConfig.optInt("trackingEnabled", 0));
                            login.setTrackingDistance(mJsonGeneralConfig.optInt("trackingDistance", 500));
                            login.setTrackingTime(mJsonGeneralConfig.optInt("trackingTime", 300));
                            login.setConfigureGroupEnabled(mJsonGeneralConfig.optInt("groupEnabled", 0));
                            login.setConfigureGroupLimit(mJsonGeneralConfig.optInt("groupMax", 0));
                            login.setTrackingSpeed(mJsonGeneralConfig.optInt("speedmax", 0));
                            login.setTrackingBattery(mJsonGeneralConfig.optBoolean("battcontrol", false));
                            login.setTrackingHeartBeat(mJsonGeneralConfig.optBoolean("HBcontrol", false));
                            login.setEnvioAudioAuto(mJsonGeneralConfig.optInt("envioAudioAuto", 0));
                            login.setEnvioVideoAuto(mJsonGeneralConfig.optInt("envioVideoAuto", 0));
                            // optInt with no default gives 0 for a missing or non-numeric key.
                            homeConfig.setSosButtonVisible(mJsonGeneralConfig.optInt("btnHomePanico"));
                            homeConfig.setFireButtonVisible(mJsonGeneralConfig.optInt("btnHomeFuego"));
                            homeConfig.setEmergencyButtonVisible(mJsonGeneralConfig.optInt("btnHomeAsistencia"));
                            homeConfig.setOnMyWayButtonVisible(mJsonGeneralConfig.optInt("btnHomeEnCamino"));
                            login.setBtnExtras(mJsonGeneralConfig.optInt("btnExtras"));
                            homeConfig.setiAmHereButtonVisible(mJsonGeneralConfig.optInt("btnEstoyAqui"));
                            login.setModoVecinal(mJsonGeneralConfig.optInt("modoVecinal"));
                            login.setFuncMisCuentas(mJsonGeneralConfig.optInt("funcMisCuentas"));
                            login.setFuncMisMoviles(mJsonGeneralConfig.optInt("funcMisMoviles"));
                            login.setFuncMisCamaras(mJsonGeneralConfig.optInt("funcMisCamaras"));
                            login.setFuncBtnBluetooth(mJsonGeneralConfig.optInt("funcbtnBluetooth"));
                            login.setFuncMiGrupo(mJsonGeneralConfig.optInt("funcMiGrupo"));
                            login.setHomeConfiguration(homeConfig);
                        }

                        // Persisted before the listener is called, so the callback already sees
                        // the new defaults in shared preferences.
                        ParametersSharedPreferenceRepository.setDefaultButtonPanicEnabled(homeConfig.getSosButtonVisible());
                        ParametersSharedPreferenceRepository.setDefaultButtonEmergencyEnabled(homeConfig.getEmergencyButtonVisible());
                        ParametersSharedPreferenceRepository.setDefaultButtonFireEnabled(homeConfig.getFireButtonVisible());
                        ParametersSharedPreferenceRepository.setDefaultButtonOnMyWayEnabled(homeConfig.getOnMyWayButtonVisible());
                        ParametersSharedPreferenceRepository.setiAmHereButtonEnabled(homeConfig.getiAmHereButtonVisible());
                        ParametersSharedPreferenceRepository.setDefaultTrackingDistance(login.getTrackingDistance());
                        ParametersSharedPreferenceRepository.setDefaultTrackingEnabled(login.getTrackingEnabled());
                        ParametersSharedPreferenceRepository.setDefaultTrackingTime(login.getTrackingTime());
                        ParametersSharedPreferenceRepository.setDefaultTrackingSpeed(login.getTrackingSpeed());
                        ParametersSharedPreferenceRepository.setDefaultTrackingBattery(login.isTrackingBattery());
                        ParametersSharedPreferenceRepository.setDefaultTrackingHeartBeat(login.isTrackingHeartBeat());


                        if (listener != null) {
                            // useHTTPS is true only when this reply came from the HTTPS retry;
                            // saving HTTPS as the protocol makes later logins build HTTPS URLs
                            // from the start.
                            if (useHTTPS) {
                                String timeStamp = ToolBox.getLogDateString();
                                // The log date string is split into its first 8 characters and the
                                // next 6, so it must be at least 14 characters long or substring
                                // throws.
                                new ReadWriteLog().writeOnLog("Configuration defaulted to HTTPS", timeStamp.substring(0, 8), timeStamp.substring(8, 14), "", "", "");
                                ParametersSharedPreferenceRepository.setProtocol(Constants.PROTOCOL_HTTPS);
                                login.setDefaultedToHttps(true);
                            }
                            listener.finished(login);
                        }
                        // Started only after a fully parsed login; the received messages are not
                        // used here, errors only show a toast, and any exception while starting
                        // the fetch is ignored.
                        try {
                            GetInboxMessagesUseCase inboxMessagesUseCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
                            inboxMessagesUseCase.execute(new DisposableObserver<List<MessageEntity>>() {
                                @Override
                                public void onNext(List<MessageEntity> messageEntities) {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(RenvaTroApplication.getAppContext(), R.string.connection_error_android, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                        } catch (Exception e) {
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing required key ends here, and the listener
                        // gets null instead of a Login.
                        Log.d("Error parsing login ", (e.getMessage() == null) ? "" : e.getMessage());
                        if (listener != null) {
                            listener.finished(null);
                        }
                    }
                } else {
                    // Only a failed plain-HTTP attempt is retried: with a stored protocol other
                    // than HTTP, or on a failed HTTPS retry, error() is reported. Example: stored
                    // HTTP fails, the HTTPS retry on 443 fails too, and useHTTPS true now leads to
                    // error(), so there is at most one retry.
                    if (!ParametersSharedPreferenceRepository.getProtocol().equals(Constants.PROTOCOL_HTTP) || useHTTPS) {
                        if (listener != null) {
                            listener.error();
                        }
                    } else {
                        // Plain HTTP failed: retry over HTTPS on port 443
                        login(listener, ip, port, telefono, imei, modelo, marca, version, tipo, nombre, accountId, grupoId, true, configVersion);
                    }
                }
            }
        };
        // Replaces any earlier request reference, so cancel always targets the newest one,
        // including a retry.
        mHttpGetRequest = new HttpGetRequest(url, oAuthToken, httpListener);
        mHttpGetRequest.execute();
    }

    /**
     * Needs mJsonDeviceConfig to be set first, which happens only while a device config is parsed.
     * -1 means "not set on the device": device value 1 gives 1; a missing device key gives the
     * general value, or 0 if that is missing too. A device value of -1 is itself treated as
     * missing.
     */
    private int getValue(String key) {
        int result = mJsonDeviceConfig.optInt(key, -1);
        if (result == -1)
            result = mJsonGeneralConfig.optInt(key, 0);

        return result;
    }

    @Override
    public void cancel() {
        // Before any login there is no request, so cancel does nothing.
        if (mHttpGetRequest != null) {
            mHttpGetRequest.cancel();
        }
    }

}
