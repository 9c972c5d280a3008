package org.velreren.basecore.jobquequ;

import java.util.Collection;
import java.util.Comparator;

/**
 * This class is a JobQueue that is actually backed by 2 other JobQueues.
 * One has higher priority.
 */
public abstract class MergedQueue implements TagJobQueue {
    TagJobQueue primaryQueue;
    TagJobQueue secondaryQueue;
    final Comparator<JobHolder> comparator;

    /**
     * Both queues share the same size limit and queue comparator. internalComparator only decides
     * between the two heads in pollJob.
     */
    public MergedQueue(int maxSizePerQueue, Comparator<JobHolder> queueComparator,
                       Comparator<JobHolder> internalComparator) {
        comparator = internalComparator;
        primaryQueue = createQueue(SetId.S0, maxSizePerQueue, queueComparator);
        secondaryQueue = createQueue(SetId.S1, maxSizePerQueue, queueComparator);
    }

    @Override
    public boolean addJob(JobHolder jobHolder) {
        // Any job whose set is not S0 goes to the secondary queue.
        if (setIdOf(jobHolder) == SetId.S0) {
            return primaryQueue.addJob(jobHolder);
        } else {
            return secondaryQueue.addJob(jobHolder);
        }
    }

    @Override
    public boolean removeJob(JobHolder jobHolder) {
        // Tries the secondary queue first and stops at the first queue that held the job.
        return secondaryQueue.removeJob(jobHolder) || primaryQueue.removeJob(jobHolder);
    }

    @Override
    public int size() {
        return primaryQueue.size() + secondaryQueue.size();
    }

    @Override
    public JobHolder pollJob(Collection<String> runningJobsGroups) {
        //always consider primary queue as more important
        JobHolder primaryResult;
        JobHolder secondaryResult;
        //we loop while a polled job belongs to the other queue and move it there
        while (true) {
            primaryResult = primaryQueue.pollJob(runningJobsGroups);
            // A job's set can change while it waits. After a move, the loop polls the primary
            // again for its next head.
            if (primaryResult != null && setIdOf(primaryResult) != SetId.S0) {
                // job needs to be moved to secondary
                secondaryQueue.addJob(primaryResult);
                primaryQueue.removeJob(primaryResult);
                continue;
            }
            secondaryResult = secondaryQueue.pollJob(runningJobsGroups);
            // The loop ends once the secondary head is empty or already belongs to S1.
            if (secondaryResult == null || setIdOf(secondaryResult) == SetId.S1) {
                break;
            }
            // job needs to be moved to primary
            primaryQueue.addJob(secondaryResult);
            secondaryQueue.removeJob(secondaryResult);
        }

        //now choose between primary and secondary queue's result
        if (primaryResult == null) {
            return secondaryResult;
        }
        if (secondaryResult == null) {
            return primaryResult;
        }
        // A negative result prefers the primary head. A tie returns the secondary head.
        if (comparator.compare(primaryResult, secondaryResult) < 0) {
            return primaryResult;
        }
        return secondaryResult;
    }


    /**
     * exceptBatchId is passed unchanged to the chosen queue's selectJobs.
     */
    public JobSelection findInSet(SetId setId, long exceptBatchId, Collection<String> runningJobGroups) {
        if (setId == SetId.S0) {
            return (primaryQueue.selectJobs(exceptBatchId, runningJobGroups));
        } else {
            return secondaryQueue.selectJobs(exceptBatchId, runningJobGroups);
        }
    }

    public JobSelection findInSetAny(SetId setId, Collection<String> runningJobGroups) {
        if (setId == SetId.S0) {
            return (primaryQueue.pollAvailable(runningJobGroups));
        } else {
            return secondaryQueue.pollAvailable(runningJobGroups);
        }
    }

    @Override
    public JobHolder getJob(long id) {
        // The primary queue is searched first, and the secondary only when the id is not found
        // there.
        JobHolder primary = primaryQueue.getJob(id);
        if (primary == null) {
            return secondaryQueue.getJob(id);
        }
        return primary;
    }

    public abstract SetId setIdOf(JobHolder jobHolder);

    protected abstract TagJobQueue createQueue(SetId setId, int maxSizePerQueue,
                                               Comparator<JobHolder> queueComparator);

    public enum SetId {
        S0, S1
    }
}
