/*
 * The states a job can be reported in, waiting or running.
 */
package org.velreren.basecore.jobquequ;

public enum JobStatus {
    WAITING_NOT_READY,
    WAITING_READY,
    RUNNING,
    UNKNOWN
}
