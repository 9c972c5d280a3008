package org.velreren.basecore.jobquequ;

/**
 * A Job set up by chained calls and queued on the shared JobManager by execute.
 */
public abstract class AsyncJob<RequestParams, Result> extends Job<RequestParams, Result> {
    /**
     * Whether the result is meant for a listener; JobManagerUtils' runnables have none.
     */
    protected boolean postResult = true;

    public AsyncJob(Class<Result> resultClass) {
        super("", resultClass);
    }

    public AsyncJob<RequestParams, Result> setPostResult(boolean postResult) {
        this.postResult = postResult;
        return this;
    }

    public AsyncJob<RequestParams, Result> delayInMs(long delayInMs) {
        this.delayInMs = delayInMs;
        return this;
    }

    public AsyncJob<RequestParams, Result> priority(int priority) {
        this.priority = priority;
        return this;
    }

    public AsyncJob<RequestParams, Result> groupId(String groupId) {
        this.runGroupId = groupId;
        return this;
    }

    public AsyncJob<RequestParams, Result> jobTag(String jobTag) {
        this.jobTag = jobTag;
        return this;
    }

    public long execute(RequestParams... params) {
        this.params = params;
        return JobManagerUtils.addJob(this);
    }
}
