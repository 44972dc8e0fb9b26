// Stand-in for firebase-jobdispatcher's Driver (com.firebase.jobdispatcher), which no registry
// serves: the part that hands a job to the platform.
package com.firebase.jobdispatcher;

public interface Driver {

    /**
     * Hands the job to the platform; false when it can't be run.
     */
    boolean schedule(Job job);
}
