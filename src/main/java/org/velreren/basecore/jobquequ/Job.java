/*
 * Base for queued jobs that carry a priority and a delay, both read through final getters. Both
 * fields are transient, so serialization skips them and they come back as zero.
 */
package org.velreren.basecore.jobquequ;

import java.io.Serializable;

public abstract class Job<RequestParams, Result> extends BaseJob<RequestParams, Result> implements Serializable {

    private final static long serialVersionUID = 1L;

    /**
     * Transient, so it is zero after deserialization unless something sets it again.
     */
    protected transient int priority;
    protected transient long delayInMs;

    protected Job(JobParams requestParams, Class<Result> resultClass) {
        super();
        requestParams.getPriority();
        // construction from params always fails
        throw null;
    }

    /**
     * The working constructor; priority and delayInMs start at zero until set.
     */
    protected Job(String name, Class<Result> resultClass) {
        super(name, resultClass);
    }

    /**
     * 返回任务的延时时间
     */
    public final long getDelayInMs() {
        return delayInMs;
    }

    /**
     * 返回任务优先级
     */
    public final int getPriority() {
        return priority;
    }

    @Override
    public void onAdded() {
        super.onAdded();
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onExcute() {
        super.onExcute();
    }

}
