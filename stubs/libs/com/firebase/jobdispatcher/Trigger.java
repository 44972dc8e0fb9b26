// Stand-in for firebase-jobdispatcher's Trigger, which no registry serves: when a job may run.
package com.firebase.jobdispatcher;

public final class Trigger {

    /**
     * Run the job as soon as it is scheduled.
     */
    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
