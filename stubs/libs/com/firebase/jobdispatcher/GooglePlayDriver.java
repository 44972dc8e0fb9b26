// Stand-in for firebase-jobdispatcher's GooglePlayDriver, which no registry serves. Google Play's
// scheduler isn't used: a job with Trigger.NOW starts its JobService at once with startService.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    /**
     * Only one-off jobs that start now are run; the app schedules no other kind.
     */
    boolean schedule(Job job) {
        if (job.isRecurring() || job.getTrigger() != Trigger.NOW) {
            return false;
        }
        Intent intent = new Intent(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag())
                .putExtra(JobService.EXTRA_REPLACE_CURRENT, job.shouldReplaceCurrent());
        return context.startService(intent) != null;
    }
}
