// Stand-in for firebase-jobdispatcher's JobParameters, which no registry serves: the running job
// handed to JobService.onStartJob.
package com.firebase.jobdispatcher;

public final class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    String getTag() {
        return tag;
    }
}
