/*
 * Screen that lists stored log entries and can export the whole log as a text file shared through
 * a chooser. onCreate binds the views and then calls loadData. loadData purges entries older than
 * 30 days once per activity instance and fetches up to 100 entries. Both fetch callbacks call
 * findAndInitViews, which rebuilds the adapter and the send button's listener. Sending fetches the
 * log again with -1 and runs LogToTxtTask on the thread pool. The task writes configuration,
 * device details and every log line into a cache file, then on the main thread offers it through a
 * send intent.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.database.DataHelper;
import com.renvatro.android.smartpanicsNG.domain.log.Log;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.service.impl.LogServiceImpl;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Base64;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogActivity extends RenvaTroActivity {
    private static final String TAG = LogActivity.class.getSimpleName();
    private ListView mListViewLogs;
    /**
     * This stays null until the first getLog callback succeeds, and findAndInitViews hands it to
     * the adapter as it is.
     */
    private List<Log> mListLogsLimited;
    private AppCompatButton mBtnSendLog;
    /**
     * Makes the 30-day purge run only on the first loadData of this instance. A new instance, for
     * example after recreation, purges again.
     */
    private boolean mCleanUp = true;
    /**
     * Kept so onDestroy can cancel a running export.
     */
    private LogToTxtTask mLogToTxtTask;
    private RelativeLayout mLayLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        android.util.Log.d(TAG, "onCreate");
        setBackgroundImage();
        // startViews must run before any findAndInitViews call, because that method uses the view
        // fields it assigns.
        startViews();
        loadData();
    }

    @Override
    protected void findAndInitViews() {
        // Each call creates a new adapter and sets a new click listener, so repeated calls from
        // the getLog callbacks replace the old ones rather than adding more.
        mListViewLogs.setDividerHeight(0);
        LogAdapter logAdapter = new LogAdapter(LogActivity.this, mListLogsLimited);
        mListViewLogs.setAdapter(logAdapter);

        mBtnSendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                LogServiceImpl logService = new LogServiceImpl();
                // This call passes -1, while loadData passes 100. The result arrives untyped and
                // is cast to List<Log> in finished.
                logService.getLog(new ServiceFinishedListener() {
                    @Override
                    public void finished(Object result) {
                        try {
                            // Any exception from the cast or from starting the task is ignored. In
                            // that case no file is produced and showLoading(false) is not called
                            // from this path.
                            mLogToTxtTask = new LogToTxtTask((List<Log>) result);
                            mLogToTxtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                        }
                        // Rebuilds the list with mListLogsLimited, not the full export list, so
                        // the screen keeps showing the limited entries.
                        findAndInitViews();
                    }

                    @Override
                    public void error() {
                        // On failure the overlay is hidden here, because onPostExecute will never
                        // run.
                        showLoading(false);
                        findAndInitViews();
                    }
                }, -1);
            }
        });
    }

    public void startViews() {
        mLayLoading = (RelativeLayout) findViewById(R.id.view_loading);
        mListViewLogs = (ListView) findViewById(R.id.listLog);
        mBtnSendLog = (AppCompatButton) findViewById(R.id.buttonSendLog);
    }

    private void loadData() {
        if (mCleanUp) {
            // Remove log entries older than 30 days
            Calendar cal = Calendar.getInstance();
            // The cutoff is 30 days before now. It is formatted as an eight-digit yyyyMMdd string
            // in the default locale and passed to cleanupLog.
            cal.add(Calendar.DAY_OF_YEAR, -30);
            Date tresDias = cal.getTime();
            SimpleDateFormat simLog = new SimpleDateFormat("yyyyMMdd");
            DataHelper dataHelper = new DataHelper(this);
            dataHelper.cleanupLog(simLog.format(tresDias));
            mCleanUp = false;
        }
        LogServiceImpl logService = new LogServiceImpl();
        logService.getLog(new ServiceFinishedListener() {
            @Override
            public void finished(Object result) {
                try {
                    // If the cast fails, mListLogsLimited keeps its previous value, which is null
                    // on the first load.
                    mListLogsLimited = (List<Log>) result;
                } catch (Exception E) {
                }
                findAndInitViews();
            }

            @Override
            public void error() {
                findAndInitViews();
            }
        }, 100);
    }

    public void showLoading(boolean loading) {
        if (loading) {
            mLayLoading.setVisibility(View.VISIBLE);
        } else {
            mLayLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background work. Per AsyncTask rules, onPostExecute is then
        // not called, so no share intent starts after the activity is gone.
        if (mLogToTxtTask != null)
            mLogToTxtTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Inner, non-static class, so it uses the enclosing activity for getCacheDir,
     * getWindowManager, getPackageManager and startActivity.
     */
    class LogToTxtTask extends AsyncTask<Void, Void, File> {
        List<Log> mLogList;

        public LogToTxtTask(List<Log> logList) {
            mLogList = logList;
        }

        @Override
        protected void onPostExecute(final File result) {
            super.onPostExecute(result);
            showLoading(false);
            // A null result means doInBackground failed. The overlay is still hidden, but nothing
            // is shared.
            if (result != null) {
                // FileProvider resolves the authority string against a provider declared in the
                // manifest and throws IllegalArgumentException if none matches or the file lies
                // outside its configured paths.
                Uri uri = FileProvider.getUriForFile(
                        LogActivity.this.getApplicationContext(),
                        "com.smartpanics.android.conecta2.provider",
                        result);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // The configured email is the single recipient in the EXTRA_EMAIL array, and the
                // file goes out as EXTRA_STREAM.
                sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{RenvaTroApplication.getAppConfigData().getEmail()});
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Log SmartPanics");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("text/plain");

                startActivity(Intent.createChooser(sharingIntent, "SmartPanics Logs"));
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            File file;
            try {
                // If formatting fails, dateString stays "", and the name ends in "_.txt".
                String dateString = "";
                Date date = Calendar.getInstance().getTime();
                SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
                try {
                    dateString = format.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String phoneNumber = "";
                // A null phone is replaced by "" only in the file name. The later text still
                // concatenates getPhone() directly, which prints "null".
                if (RenvaTroApplication.getAppServerData().getPhone() != null)
                    phoneNumber = RenvaTroApplication.getAppServerData().getPhone();
                // The file name pattern is SP-Logs-Android-<phone>_<ddMMyyyy>.txt, written into
                // the app's cache directory.
                file = new File(LogActivity.this.getCacheDir(), "SP-Logs-Android-" + phoneNumber +
                        "_" + dateString + ".txt");
                FileOutputStream stream = new FileOutputStream(file);
                String titleFire;
                // A null or empty configured button name is written as "NO DATA". The assistance
                // title below follows the same rule.
                if (RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() != null
                        && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals(""))
                    titleFire = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
                else
                    titleFire = "NO DATA";
                String titleAssistance;
                if (RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre() != null
                        && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals(""))
                    titleAssistance = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
                else
                    titleAssistance = "NO DATA";
                // Joins IP, port, name, phone and device IMEI with "|" and Base64-encodes the
                // bytes. Any null part appears as the text "null". The result is written later as
                // the "Additional" line.
                String encode64 = Base64.encodeBytes((RenvaTroApplication.getAppServerData().getIp() + "|" +
                        RenvaTroApplication.getAppServerData().getPort() + "|" +
                        RenvaTroApplication.getAppServerData().getName() + "|" +
                        RenvaTroApplication.getAppServerData().getPhone() + "|" +
                        ToolBox.getDeviceImei(LogActivity.this)).getBytes());
                // Lines in the file are separated by "\r" alone, not "\r\n".
                stream.write("Login Data\r".getBytes());
                String trackingEnabledString = "";
                // Tracking state 0, 1 or 2 maps to NOT AVAILABLE, DISABLED or ENABLED. Any other
                // value leaves the field empty.
                if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 0)
                    trackingEnabledString = "NOT AVAILABLE";
                else if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 1)
                    trackingEnabledString = "DISABLED";
                else if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 2)
                    trackingEnabledString = "ENABLED";
                // getBytes without an argument encodes with the platform default charset.
                stream.write((
                        "IP Login: " + RenvaTroApplication.getAppServerData().getIp() +
                                "\rPort Login: " + RenvaTroApplication.getAppServerData().getPort() +
                                "\rName: " + RenvaTroApplication.getAppServerData().getName() +
                                "\rPhone Number: " + RenvaTroApplication.getAppServerData().getPhone() +
                                "\rIpReader Email: " + RenvaTroApplication.getAppConfigData().getEmail() +
                                "\rAlarm Call Number: " + RenvaTroApplication.getAppConfigData().getCallTel() +
                                "\rSos Alarm Code: " + RenvaTroApplication.getAppConfigData().getSosAlarmCode() +
                                "\rSos Cancel Alarm Code: " + RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode() +
                                "\rAssistance Alarm Code: " + RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode() +
                                "\rAssistance Cancel Alarm Code: " + RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode() +
                                "\rFire Alarm Code: " + RenvaTroApplication.getAppConfigData().getFireAlarmCode() +
                                "\rFire Cancel Alarm Code: " + RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode() +
                                "\rTest Alarm Code: " + RenvaTroApplication.getAppConfigData().getTestAlarmCode() +
                                "\rFire Alarm Descripcion: " + titleFire +
                                "\rAssistance Alarm Descripcion: " + titleAssistance +
                                "\rDelayed ON MY WAY timer start: " + RenvaTroApplication.getAppConfigData().getSosDelayedTimerStartCode() +
                                "\rDelayed ON MY WAY timer cancel: " + RenvaTroApplication.getAppConfigData().getSosDelayedTimerCancelCode() +
                                "\rDelayed ON MY WAY fire now: " + RenvaTroApplication.getAppConfigData().getSosDelayedTimerNowCode() +
                                "\rDelayed ON MY WAY set min: " + RenvaTroApplication.getAppConfigData().getSosDelayedTimerMinCode() + "\r" +
                                "\rTRACKER INFO: " +
                                "\rTracking Enabled: " + trackingEnabledString +
                                "\rTracking Distance: " + TrackingSharedPreferenceRepository.getTrackingDistance() + "m" +
                                "\rTracking Time: " + TrackingSharedPreferenceRepository.getTrackingTime() + "'" +
                                "\r\rPush Token: " + RenvaTroApplication.getAppGlobalData().getPushToken() + "\r\rAdditional: " + encode64 + "\r\r").getBytes());
                // The metrics are filled only to report densityDpi, while width and height come
                // straight from the default display.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                stream.write(("Device Model: " + Build.MODEL +
                        "\rSystem version: " + System.getProperty("os.version") +
                        "\rScreen resolution: " + getWindowManager().getDefaultDisplay().getWidth()
                        + ", " + getWindowManager().getDefaultDisplay().getHeight() +
                        "(" + metrics.densityDpi + "dpi)\r\r").getBytes());
                // getPackageInfo can throw NameNotFoundException, which the outer catch turns into
                // a null result.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String version = pInfo.versionName;
                stream.write(("Application Version: " + version + "\r\r").getBytes());
                stream.write("Alarms Data\r".getBytes());
                // Each entry is written as "day hour label code ack". The label is the action, or
                // the name when the action is the empty string.
                for (int i = 0; i < mLogList.size(); i++) {
                    stream.write((mLogList.get(i).getDay() + " " +
                            mLogList.get(i).getHour() + " " +
                            (mLogList.get(i).getAction().equals("") ? mLogList.get(i).getName() :
                                    mLogList.get(i).getAction()) +
                            " " + mLogList.get(i).getCode() + " " + mLogList.get(i).getAck() +
                            "\r").getBytes());
                }
            } catch (Exception e) {
                // Any failure returns null so onPostExecute skips sharing. Anything already
                // written stays in the cache file.
                e.printStackTrace();
                return null;
            }
            return file;
        }
    }
}
