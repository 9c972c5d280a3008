package org.velreren.video.module.download.exbean;

/**
 * A download record's state. The first six ordinals equal the int codes DownloadObject.setStatus
 * maps (0 default, 1 downloading, 2 finished, 3 failed, 4 starting, 5 pausing); WAITING is code -1.
 * Records store the ordinal, so the order stays.
 */
public enum DownloadStatus {
    DEFAULT,
    DOWNLOADING,
    FINISHED,
    FAILED,
    STARTING,
    PAUSING,
    WAITING
}
