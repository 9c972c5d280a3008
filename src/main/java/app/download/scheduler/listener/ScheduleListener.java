package app.download.scheduler.listener;

import org.velreren.video.module.download.exbean.TaskBean;

/**
 * The scheduler's listener for tasks of type B (ScheduleItem2.setListener takes one).
 */
public interface ScheduleListener<B extends TaskBean> {
}
