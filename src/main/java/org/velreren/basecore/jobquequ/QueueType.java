package org.velreren.basecore.jobquequ;

/**
 * Names of the two queues a job can go to. Any other value means the normal queue.
 */
public class QueueType {
    public static final String NORMAL = "normal";
    public static final String SAFE = "safe";
}
