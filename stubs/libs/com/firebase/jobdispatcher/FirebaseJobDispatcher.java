// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher, which no registry serves: builds
// jobs and hands them to its GooglePlayDriver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws when the driver can't schedule the job.
     */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            // The library throws its ScheduleFailedException instead.
            throw new IllegalStateException("Job could not be scheduled: " + job.getTag());
        }
    }
}
