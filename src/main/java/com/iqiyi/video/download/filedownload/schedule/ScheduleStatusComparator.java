/*
 * Orders ScheduleStatus by groupPriority, then by prority within a group, higher first: lhs 5
 * against rhs 2 returns -3, putting lhs first.
 */
package com.iqiyi.video.download.filedownload.schedule;

import app.download.task.TaskComparator;

import org.velreren.video.module.download.exbean.ScheduleStatus;

public class ScheduleStatusComparator implements TaskComparator<ScheduleStatus> {

    @Override
    public int compare(ScheduleStatus lhs, ScheduleStatus rhs) {
        // Either side null counts as equal.
        if (lhs == null || rhs == null){
            return 0;
        }
        if (lhs.groupPriority == rhs.groupPriority){
            return rhs.prority - lhs.prority;
        }else{
            return rhs.groupPriority - lhs.groupPriority;
        }
    }
}
