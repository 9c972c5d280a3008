package org.velreren.video.module.download.exbean;

/**
 * A task the download task manager runs: keyed by its id, with its status.
 */
public interface TaskBean {
    String getId();

    int getStatus();

    void setStatus(int status);
}
