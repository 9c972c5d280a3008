/*
 * Contract for a holder collection that polls or selects jobs while excluding the given tags, and
 * supports adding, sizing, lookup by id and removal.
 */
package org.velreren.basecore.jobquequ;

import java.util.Collection;

public interface TagJobQueue {
    public boolean addJob(JobHolder job);
    public JobHolder pollJob(Collection<String> exclusingTags);
    public JobSelection selectJobs(long nowNs, Collection<String> excludeTags);
    public JobSelection pollAvailable(Collection<String> excludeTags);
    public int size();
    public boolean removeJob(JobHolder jobHolder);
    public JobHolder getJob(long jobId);
}
