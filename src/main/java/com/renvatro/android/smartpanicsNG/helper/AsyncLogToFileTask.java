/*
 * Writes a plain-text diagnostic report to a new file in the background and hands the file to a
 * listener. doInBackground first writes a "Login Data" section. It builds that section from
 * server, configuration, tracking and device values held by RenvaTroApplication and the tracking
 * preferences. It then writes an "Alarms Data" section with one line per log entry, limited by
 * truncateList to the last 200 entries of the list. Any exception during writing makes
 * doInBackground return null, and onPostExecute turns that into onError(500); otherwise
 * onFileReady receives the file. setListener must be called before the task finishes for either
 * outcome to be delivered.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.os.AsyncTask;
import android.os.Build;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.log.Log;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AsyncLogToFileTask extends AsyncTask<Void, Void, File> {

    /**
     * Entries for the alarms section; only the last 200 positions of this list are written, as
     * chosen by truncateList.
     */
    private List<Log> mLogList;
    /**
     * Set through setListener; while null, onPostExecute drops the result without notifying
     * anyone.
     */
    private AsyncLogToFileInterface mInterface;

    /**
     * The list reference is stored as given, so it is read on the background thread in whatever
     * state it has when doInBackground runs.
     */
    public AsyncLogToFileTask(List<Log> logList) {
        mLogList = logList;
    }

    public void setListener(AsyncLogToFileInterface intInterface) {
        mInterface = intInterface;
    }

    /**
     * Runs off the main thread and writes each section straight to the FileOutputStream in order;
     * an exception from any getter, from opening the file or from a write abandons the report and
     * yields null.
     */
    protected File doInBackground(Void... params) {
        try {
            String sTmpUser;

            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);

            try {
                sdf.format(now);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sTmpUser = "00000000000";

            if (RenvaTroApplication.getAppServerData().getPhone() != null) {
                sTmpUser = RenvaTroApplication.getAppServerData().getPhone();
            }

            // Second-resolution timestamp, so the file is named <imei>_<yyyyMMdd_HHmmss>.txt under
            // AppParams.getPath().
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
            String timeStamp = s.format(new Date());

            File file = new File(AppParams.getPath(), RenvaTroApplication.getAppGlobalData().getImei() + "_" + timeStamp + ".txt");
            // FileOutputStream(File) truncates an existing file, so two exports started within the
            // same second with the same IMEI end up in one file, the later one replacing the
            // earlier.
            FileOutputStream os = new FileOutputStream(file);

            // Falls back to the literal NO DATA when the configured fire button name is null or
            // empty; the assistance name just below follows the same rule.
            String configFireAlarmDescripcion = "NO DATA";
            if (RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() != null && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                configFireAlarmDescripcion = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
            }

            String configAssistanceAlarmDescripcion = "NO DATA";
            if (RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre() != null && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                configAssistanceAlarmDescripcion = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
            }

            // Pipe-joined server fields and IMEI in the form ip|port|name|phone|imei; a null field
            // becomes the text null through string concatenation.
            String sAdditional = RenvaTroApplication.getAppServerData().getIp() + "|"
                    + RenvaTroApplication.getAppServerData().getPort() + "|"
                    + RenvaTroApplication.getAppServerData().getName() + "|"
                    + RenvaTroApplication.getAppServerData().getPhone() + "|"
                    + RenvaTroApplication.getAppGlobalData().getImei();

            // The combined fields are written as a single Base64 line under the Additional label
            // rather than as separate readable values.
            String encodeAdditionalData = Base64.encodeBytes(sAdditional.getBytes());

            // Every line in the report ends with a lone carriage return, not LF or CRLF.
            String header = "Login Data\r";
            os.write(header.getBytes());

            String messagePrint = "";

            String trackingEnable;
            // Maps the stored tracking state 0, 1 and 2 to NOT AVAILABLE, DISABLED and ENABLED;
            // any other value prints an empty string.
            if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 0) {
                trackingEnable = "NOT AVAILABLE";
            } else if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 1) {
                trackingEnable = "DISABLED";
            } else if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 2) {
                trackingEnable = "ENABLED";
            } else {
                trackingEnable = "";
            }

            // These values are printed as they are; unlike the two alarm descriptions above, a
            // null here appears as the text null.
            String ipPrint = RenvaTroApplication.getAppServerData().getIp();
            int portPrint = RenvaTroApplication.getAppServerData().getPort();
            String idPrint = RenvaTroApplication.getAppServerData().getName();
            String phoneNumberPrint = RenvaTroApplication.getAppServerData().getPhone();
            String emailPrint = RenvaTroApplication.getAppConfigData().getEmail();
            String alarmCallNumberPrint = RenvaTroApplication.getAppConfigData().getCallTel();
            String sosCodePrint = RenvaTroApplication.getAppConfigData().getSosAlarmCode();
            String sosCancelCodePrint = RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode();
            String assistanceCodePrint = RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode();
            String assistanceCancelCodePrint = RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode();
            String configFireAlarmCode = RenvaTroApplication.getAppConfigData().getFireAlarmCode();
            String configFireCancelAlarmCode = RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode();
            String configTestAlarmCode = RenvaTroApplication.getAppConfigData().getTestAlarmCode();
            String configSosDelayedTimerStart = RenvaTroApplication.getAppConfigData().getSosDelayedTimerStartCode();
            String configSosDelayedTimerCancel = RenvaTroApplication.getAppConfigData().getSosDelayedTimerCancelCode();
            String configSosDelayedTimerNow = RenvaTroApplication.getAppConfigData().getSosDelayedTimerNowCode();
            String configSosDelayedTimerMin = RenvaTroApplication.getAppConfigData().getSosDelayedTimerMinCode();
            int trackingDistance = TrackingSharedPreferenceRepository.getTrackingDistance();
            int trackingTime = TrackingSharedPreferenceRepository.getTrackingTime();
            RenvaTroApplication.getAppContext();

            // Distance is suffixed with m and time with an apostrophe; empty lines (a lone
            // carriage return) separate the config, tracker, push token and Additional blocks.
            messagePrint = "IP Login: " + ipPrint + "\r" +
                    "Port Login: " + portPrint + "\r" +
                    "Name: " + idPrint + "\r" +
                    "Phone Number: " + phoneNumberPrint + "\r" +
                    "IpReader Email: " + emailPrint + "\r" +
                    "Alarm Call Number: " + alarmCallNumberPrint + "\r" +
                    "Sos Alarm Code: " + sosCodePrint + "\r" +
                    "Sos Cancel Alarm Code: " + sosCancelCodePrint + "\r" +
                    "Assistance Alarm Code: " + assistanceCodePrint + "\r" +
                    "Assistance Cancel Alarm Code: " + assistanceCancelCodePrint + "\r" +
                    "Fire Alarm Code: " + configFireAlarmCode + "\r" +
                    "Fire Cancel Alarm Code: " + configFireCancelAlarmCode + "\r" +
                    "Test Alarm Code: " + configTestAlarmCode + "\r" +
                    "Fire Alarm Descripcion: " + configFireAlarmDescripcion + "\r" +
                    "Assistance Alarm Descripcion: " + configAssistanceAlarmDescripcion + "\r" +
                    "Delayed ON MY WAY timer start: " + configSosDelayedTimerStart + "\r" +
                    "Delayed ON MY WAY timer cancel: " + configSosDelayedTimerCancel + "\r" +
                    "Delayed ON MY WAY fire now: " + configSosDelayedTimerNow + "\r" +
                    "Delayed ON MY WAY set min: " + configSosDelayedTimerMin + "\r" +
                    "\r" +
                    "TRACKER INFO: " + "\r"
                    + "Tracking Enabled: " + trackingEnable + "\r"
                    + "Tracking Distance: " + trackingDistance + "m" + "\r"
                    + "Tracking Time: " + trackingTime + "'" + "\r"
                    + "\r" +

                    "Push Token: " + RenvaTroApplication.getAppGlobalData().getPushToken() + "\r" +
                    "\r" +
                    "Additional: " + encodeAdditionalData + "\r" +
                    "\r";

            // getBytes uses the platform default charset for every write in this report.
            os.write(messagePrint.getBytes());

            // Device information
            String deviceModel = Build.MODEL;
            // On Android, os.version is the Linux kernel version string, not the Android release.
            String systemVersion = System.getProperty("os.version");
            // Formatted as width, height(densitydpi), for example 1080, 1920(480dpi).
            String screenResolution = RenvaTroApplication.getAppGlobalData().getDisplaySize().width() + ", " + RenvaTroApplication.getAppGlobalData().getDisplaySize().height() + "(" + RenvaTroApplication.getAppGlobalData().getDpiDensity() + "dpi)";

            messagePrint = "Device Model: " + deviceModel + "\r" +
                    "System version: " + systemVersion + "\r" +
                    "Screen resolution: " + screenResolution + "\r" +
                    "\r";
            os.write(messagePrint.getBytes());

            messagePrint = "Application Version: " + RenvaTroApplication.getAppGlobalData().getAppVersionName() + "\r" +
                    "\r";
            os.write(messagePrint.getBytes());

            // Second section header; alarm lines follow directly with no blank line.
            header = "Alarms Data\r";
            os.write(header.getBytes());

            // Start index for the alarm lines; for example, 250 entries give j = 50, so indices 50
            // to 249 are written.
            int j = truncateList(mLogList);
            for (int i = j; i < mLogList.size(); i++) {
                // Each line is day, hour, label, code and ack separated by spaces; the label is
                // the action, or the entry name when the action is the empty string.
                String data =
                        mLogList.get(i).getDay() + " " +
                                mLogList.get(i).getHour() + " " +
                                (mLogList.get(i).getAction().equals("") ? mLogList.get(i).getName() : mLogList.get(i).getAction()) + " " +
                                mLogList.get(i).getCode() + " " +
                                mLogList.get(i).getAck() +
                                "\r";

                os.write(data.getBytes());
            }

            // Reaching here means every section was written; the File goes to onPostExecute on the
            // main thread.
            return file;
        } catch (Exception e) {
            // Returning null is how failure reaches onPostExecute; anything already written stays
            // in the file on disk.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the index of the first entry to write: 0 when the list holds at most 200 entries,
     * otherwise size minus 200, so 200 entries give 0 and 201 give 1.
     */
    private int truncateList(List<Log> list) {
        // Upper bound on how many alarm lines the report contains.
        int maxActionsToDisplayOnLocations = 200;
        int pivot = 0;

        if (list.size() > maxActionsToDisplayOnLocations) {
            pivot = list.size() - maxActionsToDisplayOnLocations;
        }
        return pivot;
    }

    /**
     * Runs on the main thread after doInBackground; a null file is reported as code 500, the only
     * error code this task sends.
     */
    @Override
    protected void onPostExecute(File file) {
        if (mInterface != null) {

            if (file != null)
                mInterface.onFileReady(file);
            else
                mInterface.onError(500);
        }
    }
}
