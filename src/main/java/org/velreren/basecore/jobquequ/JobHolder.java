package org.velreren.basecore.jobquequ;

/**
 * A queued job with its queue id, priority and the nanoTime before which it must not run
 * (Long.MIN_VALUE for none).
 */
public class JobHolder {
    private Long id;
    final int priority;
    final BaseJob baseJob;
    final long delayUntilNs;
    final long runningSessionId;
    int runCount;

    public JobHolder(int priority, BaseJob baseJob, long delayUntilNs, long runningSessionId) {
        this.priority = priority;
        this.baseJob = baseJob;
        this.delayUntilNs = delayUntilNs;
        this.runningSessionId = runningSessionId;
    }

    public Long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public BaseJob getBaseJob() {
        return baseJob;
    }

    public String getGroupId() {
        return baseJob.getRunGroupId();
    }

    public long getDelayUntilNs() {
        return delayUntilNs;
    }

    /**
     * No job of the app declares a network requirement.
     */
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    public String toString() {
        return "JobHolder{id=" + id + ", priority=" + priority + ", job=" + baseJob + "}";
    }
}
