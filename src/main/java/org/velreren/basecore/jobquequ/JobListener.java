package org.velreren.basecore.jobquequ;

/**
 * Told of each job JobManager accepts, after it is queued and before its onAdded.
 */
public interface JobListener {
    void onJobAdded(BaseJob job);
}
