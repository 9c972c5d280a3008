package org.velreren.basecore.jobquequ;

/**
 * A unit of work JobManager queues and its consumers run: onRun does the work with the params
 * given to execute; onAdded, onExcute and onComplete mark the steps around it.
 */
public abstract class BaseJob<RequestParams, Result> {
    public long jobId;
    public String jobTag;
    protected String jobName;
    protected Class<Result> resultClass;
    protected String runGroupId;
    protected String queueType = QueueType.NORMAL;
    protected RequestParams[] params;
    private int threadPriority;

    protected BaseJob() {
    }

    protected BaseJob(String name, Class<Result> resultClass) {
        this.jobName = name;
        this.resultClass = resultClass;
    }

    public abstract Result onRun(RequestParams... params) throws Throwable;

    /**
     * Runs the job once on the calling thread; false when onRun threw.
     */
    boolean safeRun() {
        onExcute();
        try {
            onRun(params);
            return true;
        } catch (Throwable t) {
            JobLog.logException(t, "error while executing job %s", jobName);
            return false;
        }
    }

    public void onAdded() {
    }

    public void onExcute() {
    }

    public void onComplete() {
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getRunGroupId() {
        return runGroupId;
    }

    public String getQueueType() {
        return queueType;
    }

    public boolean isPersistent() {
        return QueueType.SAFE.equals(queueType);
    }

    public int getThreadPriority() {
        return threadPriority;
    }

    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
    }

    @Override
    public String toString() {
        return "{id=" + jobId + ", name=" + jobName + ", tag=" + jobTag + ", group=" + runGroupId + "}";
    }
}
