/*
 * Storage contract JobManager drives: insert returns an id, pollJob takes the next holder while
 * skipping the busy groups passed in, plus counting, lookup and removal.
 */
package org.velreren.basecore.jobquequ;

import java.util.Collection;

public interface JobQueue {
    public long insert(JobHolder jobHolder);
    public Long getNextRunTime(boolean hasNetwork);
    public JobHolder pollJob(boolean hasNetwork, Collection<String> excludeTags);
    public int count();
    public int countReady(boolean hasNetwork, Collection<String> excludeTags);
    public void remove(JobHolder job);
    public JobHolder getJob(long jobId);
    public long getJobId(JobHolder jobHolder);
}
