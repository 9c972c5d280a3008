package org.velreren.basecore.jobquequ;

/**
 * Parameters a Job is built from.
 */
public class JobParams {
    private int priority;

    public int getPriority() {
        return priority;
    }
}
