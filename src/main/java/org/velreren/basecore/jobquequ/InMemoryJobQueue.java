/*
 * Holds pending jobs in an insertion-ordered list and polled ones in a map by id. Readiness
 * depends on each job's network need, its delay and its group against the excluded tags. pollJob,
 * countReady and getNextRunTime each scan the whole pending list.
 */
package org.velreren.basecore.jobquequ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps jobs in memory. pollJob hands out the highest priority due job (earlier insert first on
 * ties) and moves it to the taken set; getJobId puts a taken job back (JobManager's re-add);
 * remove drops a job from both. Callers hold the queue's monitor.
 */
public class InMemoryJobQueue implements JobQueue {
    private final long sessionId;
    private final String id;
    /**
     * Ids start at 1 and rise by one per insert; they are not reused after a job is removed.
     */
    private long nextId = 1;
    private final List<JobHolder> pending = new ArrayList<JobHolder>();
    private final Map<Long, JobHolder> taken = new HashMap<Long, JobHolder>();

    public InMemoryJobQueue(long sessionId, String id) {
        this.sessionId = sessionId;
        this.id = id;
    }

    @Override
    public long insert(JobHolder jobHolder) {
        jobHolder.setId(nextId++);
        pending.add(jobHolder);
        return jobHolder.getId();
    }

    @Override
    public Long getNextRunTime(boolean hasNetwork) {
        Long next = null;
        for (JobHolder holder : pending) {
            if (!hasNetwork && holder.requiresNetwork()) {
                continue;
            }
            // Keeps the earliest delayUntilNs among pending jobs, which is Long.MIN_VALUE if any
            // job has no delay; the result is null when no pending job qualifies.
            if (next == null || holder.getDelayUntilNs() < next) {
                next = holder.getDelayUntilNs();
            }
        }
        return next;
    }

    private boolean isReady(JobHolder holder, boolean hasNetwork, Collection<String> excludeTags, long now) {
        if (!hasNetwork && holder.requiresNetwork()) {
            return false;
        }
        if (holder.getDelayUntilNs() > now) {
            return false;
        }
        String group = holder.getGroupId();
        // A job without a group is never held back by excludeTags; a grouped job is skipped while
        // its group is listed.
        return group == null || excludeTags == null || !excludeTags.contains(group);
    }

    @Override
    public JobHolder pollJob(boolean hasNetwork, Collection<String> excludeTags) {
        long now = System.nanoTime();
        JobHolder best = null;
        for (JobHolder holder : pending) {
            // Strict greater-than keeps the earliest listed job among equal priorities, so
            // priorities 5, 7, 7 pick the second job. A re-added job sits at the end of the list
            // and loses ties to older ones.
            if (isReady(holder, hasNetwork, excludeTags, now) && (best == null || holder.priority > best.priority)) {
                best = holder;
            }
        }
        if (best != null) {
            pending.remove(best);
            taken.put(best.getId(), best);
        }
        return best;
    }

    @Override
    public int count() {
        return pending.size();
    }

    @Override
    public int countReady(boolean hasNetwork, Collection<String> excludeTags) {
        long now = System.nanoTime();
        int count = 0;
        for (JobHolder holder : pending) {
            if (isReady(holder, hasNetwork, excludeTags, now)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void remove(JobHolder job) {
        pending.remove(job);
        taken.remove(job.getId());
    }

    @Override
    public JobHolder getJob(long jobId) {
        // Only pending jobs are searched; a polled job returns null until it is put back.
        for (JobHolder holder : pending) {
            if (holder.getId() == jobId) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public long getJobId(JobHolder jobHolder) {
        // Only a taken job goes back to pending; for any other holder the list is left as it is
        // and its id is still returned.
        if (taken.remove(jobHolder.getId()) != null) {
            pending.add(jobHolder);
        }
        return jobHolder.getId();
    }

    @Override
    public String toString() {
        return "InMemoryJobQueue{" + id + ", session=" + sessionId + ", pending=" + pending.size() + "}";
    }
}
