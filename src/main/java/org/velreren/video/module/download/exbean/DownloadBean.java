package org.velreren.video.module.download.exbean;

/**
 * A download the storage checks and task strategies look at: its id, status and folder.
 */
public interface DownloadBean {
    String getId();

    int getStatus();

    String getSaveDir();
}
