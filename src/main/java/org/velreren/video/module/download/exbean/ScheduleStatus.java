package org.velreren.video.module.download.exbean;

/**
 * Where a task stands in the download queue: its group's priority, then its own ("prority").
 */
public class ScheduleStatus {
    public int groupPriority;
    public int prority;
}
