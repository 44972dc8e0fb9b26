// Stand-in for firebase-jobdispatcher's JobService, which no registry serves. It is a plain
// Service: each start command from GooglePlayDriver runs one job through onStartJob, and the
// service stops itself when no job is left running.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_REPLACE_CURRENT = "com.firebase.jobdispatcher.REPLACE_CURRENT";

    private final Map<String, JobParameters> runningJobs = new HashMap<>();

    /**
     * Returns true while work goes on after it returns; jobFinished ends the job then.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when a running job is stopped before jobFinished.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent.getStringExtra(EXTRA_TAG);
        JobParameters job = new JobParameters(tag);
        synchronized (runningJobs) {
            JobParameters current = runningJobs.get(tag);
            if (current != null) {
                // A job with the same tag is still running: it stays unless the new one replaces it.
                if (!intent.getBooleanExtra(EXTRA_REPLACE_CURRENT, false)) {
                    return START_NOT_STICKY;
                }
                onStopJob(current);
            }
            runningJobs.put(tag, job);
        }
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    /**
     * Ends the job. The app never asks for a reschedule, so needsReschedule is not acted on.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        synchronized (runningJobs) {
            if (runningJobs.get(job.getTag()) != job) {
                return;
            }
            runningJobs.remove(job.getTag());
            if (runningJobs.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        synchronized (runningJobs) {
            for (JobParameters job : runningJobs.values()) {
                onStopJob(job);
            }
            runningJobs.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder: the library's JobService is bound by its driver, while here it is only
        // started.
        return null;
    }
}
