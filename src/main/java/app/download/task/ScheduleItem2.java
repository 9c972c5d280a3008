/*
 * Holds one scheduling entry: a name fixed at construction, a mutable priority and ScheduleStatus,
 * and a public TaskExecutor reference that callers assign directly.
 */
package app.download.task;

import app.download.scheduler.listener.ScheduleListener;
import org.velreren.video.module.download.exbean.ScheduleStatus;
import org.velreren.video.module.download.exbean.TaskBean;

public class ScheduleItem2<B extends TaskBean> {
    private String name;
    private ScheduleStatus status;
    private int priority;
    public TaskExecutor executor;

    /**
     * The index argument becomes the initial priority; status and executor stay null until set.
     */
    public ScheduleItem2(String name, int index) {
        this.priority = index;
        this.name = name;

    }

    public String getName() {
        return this.name;
    }

    public ScheduleStatus getStatus() {
        return this.status;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStatus(ScheduleStatus xBaseStatus) {
        this.status = xBaseStatus;
    }

    public void setListener(ScheduleListener<B> listener) {

    }
}
