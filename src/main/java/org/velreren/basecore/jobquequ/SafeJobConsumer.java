package org.velreren.basecore.jobquequ;

/**
 * The consumer of JobManager's SAFE queue; it works as JobConsumer does.
 */
public class SafeJobConsumer extends JobConsumer {

    public SafeJobConsumer(JobManagerConfig config, SafeJobConsumerCallback callback) {
        super(config, callback);
    }

    public interface SafeJobConsumerCallback extends JobConsumer.JobConsumerCallback {
    }
}
