/*
 * Reads log entries, up to a limit, on a background thread and hands the result to a listener.
 * getLog stores the reader, listener and limit in fields and then starts a ReadLogTask, which
 * reads them. Because each call overwrites these fields, overlapping calls use the latest listener
 * and limit.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.os.AsyncTask;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;

public class LogServiceImpl {
    private ReadWriteLog readWriteFile;
    private ServiceFinishedListener listener;
    private int mLimit;

    public LogServiceImpl() {}

    public void getLog(ServiceFinishedListener listener, int mLimit) {
        this.readWriteFile = new ReadWriteLog();
        this.listener = listener;
        this.mLimit = mLimit;
        // THREAD_POOL_EXECUTOR lets reads run in parallel instead of queuing behind other
        // AsyncTasks on the serial executor.
        new ReadLogTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ReadLogTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Carries the read result from the background thread to onPostExecute.
         */
        Object log;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                log = readWriteFile.readFromLog(mLimit);
                return true;
            } catch (Exception e) {
                // Log.e throws on a null message, so an exception without one logs "null".
                Log.e("LoginServiceImpl", String.valueOf(e.getMessage()));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the main thread. The listener gets finished with the result,
            // or error if reading threw.
            if (success) {
                listener.finished(log);
            } else {
                listener.error();
            }
        }
    }
}
