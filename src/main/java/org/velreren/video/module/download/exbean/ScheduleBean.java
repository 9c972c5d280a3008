package org.velreren.video.module.download.exbean;

/**
 * A task's place in the download queue (group priority, then its own), and whether it may run on a
 * mobile network.
 */
public class ScheduleBean extends ScheduleStatus {
    public boolean allowDownloadInMobile;
}
