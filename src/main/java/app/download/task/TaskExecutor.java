/*
 * Wraps one TaskBean in a status machine whose transitions run under the executor's monitor. start
 * moves a waiting or error task, or one in a single extra allowed status, through starting to
 * started. pause moves a started or starting task to waiting or to a given status, finish and
 * abort end in done, and endWithError ends in error. Each transition checks the current status,
 * calls the matching subclass hook and changes status only if the hook returns true; pause with a
 * given status is the exception. setStatus writes the field and the bean together, and the
 * TaskCallback is told after the lock is released.
 */
package app.download.task;

import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.TaskBean;

public abstract class TaskExecutor<T extends TaskBean> {
    /**
     * setStatus mirrors every status change into this bean.
     */
    private T task;
    /**
     * Optional: every notify site checks it for null, so leaving it unset only silences callbacks.
     */
    private TaskCallback<T> listener;

    /**
     * The hooks run while the monitor is held during the matching transition. Returning false
     * vetoes that transition and leaves the status as it was, except in pause with a given status,
     * where the result is ignored.
     */
    protected abstract boolean onError(String error, boolean removeFile);

    protected abstract boolean onAbort();

    protected abstract boolean onFinish();

    protected abstract boolean onStart();

    protected abstract boolean onPause();

    /**
     * Volatile and read through synchronized accessors; every change goes through setStatus so
     * the TaskBean keeps the same value.
     */
    private volatile int status;

    /**
     * The task must be non-null, because its status is read here and later calls such as getTaskId
     * dereference it.
     */
    public TaskExecutor(T task) {
        this.task = task;
        //初始化为当前状态
        this.status = task.getStatus();
    }

    /**
     * The TaskBean's own status is left as is until the first setStatus.
     */
    public TaskExecutor(T task, int status) {
        this.task = task;
        this.status = status;
    }

    public T getTask() {
        return task;
    }

    public String getTaskId() {
        return task.getId();
    }

    public synchronized int getStatus() {
        return status;
    }

    /**
     * Both writes happen under the monitor. If the bean's status drifts from the field,
     * reportProgress copies the executor value back.
     */
    public synchronized void setStatus(int status) {
        this.status = status;
        task.setStatus(status);
    }

    /**
     * 设置监听器
     */
    public void setListener(TaskCallback<T> listener) {
        this.listener = listener;
    }

    /**
     * 执行 pause 操作时
     *
     * @param specificStatus int 指定的状态值,如果是多的地方调用 pause,最后就只设置一次状态
     * @return 8 为成功，5 为参数非法，4 为状态非法(如未运行不能停止)，9 pause 失败，10 当前任务处于错误状态
     */
    public int pause(int... specificStatus) {
        // The checks run in a fixed order, so an error status wins over everything: pause(0) on an
        // errored task returns 10, not 8.
        synchronized (this) {
            if (getStatus() == status_error)
            {
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " pause failed,current task is in error status");
                return TaskExecutor.pause_failed_current_task_error;
            }
            //如果参数非法，不是停止或者暂停
            if (specificStatus.length > 0 && specificStatus[0] != -1 && specificStatus[0] != status_waiting) {
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " pause failed,specific status is illegal:", specificStatus[0]);
                return TaskExecutor.pause_failed_specific_status_illegal;
            }

            //指定的状态 -1,0,其它任何条件都不判断,如果是多的地方调用 pause,最后就只设置一次状态
            //在未指定具体状态时才去判断
            if (specificStatus.length == 0 && getStatus() != TaskExecutor.status_started && getStatus() != TaskExecutor.status_starting) {
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " pause failed,current task status is illegal:", getStatus());
                return TaskExecutor.pause_failed_current_status_illegal;
            }

            //子类 pause() 失败
            if (!onPause() && specificStatus.length == 0) {
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " pause failed,onPause() return illegal status");
                return TaskExecutor.pause_failed_current_pause_return_illegal;
            }
            // A given status is written as is, so pause(-1) leaves the task at -1, which start
            // then rejects with 4 unless -1 is passed as its expected status.
            if (specificStatus.length > 0) {
                setStatus(specificStatus[0]);
            } else {
                setStatus(status_waiting);
            }
        }
        // The callback runs after the synchronized block, so listener work does not hold the
        // monitor; the status logged below may already reflect a later transition.
        if (this.listener != null) {
            this.listener.onPause(getTask());
        }
        DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " pause success:", getStatus());
        return TaskExecutor.pause_success;
    }

    /**
     * 终止任务是将任务置为终止
     *
     * @return true：终止任务成功   false：终止任务失败
     */
    public boolean abort() {
        // Only a waiting or started task can be aborted. A starting task returns false, as does a
        // task whose onAbort refuses.
        synchronized (this) {
            if (getStatus() != status_waiting && getStatus() != status_started) {
                //如果当前状态不是未开始或者启动状态，不允许去终止
                DebugLog.d("XBaseTaskExecutor", getTaskId(), " abort failed,status is not:" + getStatus());
                return false;
            }
            if (!onAbort()) {
                return false;
            }
            // Abort shares status_done with a normal finish, so the status alone cannot tell them
            // apart; only the callback (onAbort or onFinish) does.
            setStatus(status_done);
            DebugLog.d("XBaseTaskExecutor", getTaskId(), " abort success,set status to status_done");
        }
        if (this.listener != null) {
            this.listener.onAbort(getTask());
        }
        return true;
    }

    /**
     * 启动任务
     *
     * @param expectedStatus 除初始与错误状态外，额外允许启动的状态
     * @return int 1:成功   2:失败    3: 正在启动或执行中    4: 当前状态非法
     */
    public int start(int... expectedStatus) {
        // Return codes share numbers with status values: 4 is both
        // start_failed_current_status_illegal and status_starting, so callers must not compare one
        // against the other.
        synchronized (this) {
            int old_status = getStatus();
            DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " start task status:", old_status);
            if (old_status == status_starting || old_status == status_started) {
                //已经在启动中了
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " start failed,current task status is starting or doing");
                return TaskExecutor.start_failed_status_is_starting;
            }
            // Allowed from waiting, from error, or from the single extra status in
            // expectedStatus[0]; later elements are ignored. Example: a done task (2) gets 4 from
            // start() but proceeds with start(2).
            if (getStatus() != status_waiting && getStatus() != status_error && (expectedStatus.length == 0 || getStatus() != expectedStatus[0])) {
                //状态不满足
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " start failed,current task status is illegal:", getStatus());
                return TaskExecutor.start_failed_current_status_illegal;
            }
            setStatus(status_starting);
            DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " set status starting");
            //onStart 执行期间状态保持为启动中，失败时恢复原状态
            if (!onStart()) {
                // Restoring old_status instead of waiting keeps an errored task errored, so the
                // same rule still lets it start again.
                setStatus(old_status);
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " on start failed");
                return TaskExecutor.start_failed;
            }
            setStatus(status_started);
            DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " set status doing");
        }
        if (this.listener != null) {
            this.listener.onStart(getTask());
        }
        DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " start task success:", getStatus());
        return TaskExecutor.start_success;
    }

    /**
     * 结束任务,用于正确结束(结束时状态为正在执行)
     *
     * @return true:结束任务成功   false:结束任务失败
     */
    public boolean finish() {
        synchronized (this) {
            // Unlike endWithError, which also accepts a starting task, finish requires the started
            // status.
            if (getStatus() != status_started) {
                //没有在执行
                DebugLog.d("XBaseTaskExecutor", getTaskId(), " end success error,status is not doing:" + getStatus());
                return false;
            }
            // If onFinish refuses, the task stays started and no callback fires, so finish can be
            // called again.
            if (!onFinish()) {
                DebugLog.d("XBaseTaskExecutor", getTaskId(), " end success error,on end success return false:" + getStatus());
                return false;
            }
            setStatus(status_done);
            DebugLog.d("XBaseTaskExecutor", getTaskId(), " end success,set status to status_done");
        }
        if (this.listener != null) {
            this.listener.onFinish(getTask());
        }
        return true;
    }

    /**
     * 结束任务,用于错误环境下结束
     *
     * @return true:结束任务成功   false:结束任务失败
     */
    public boolean endWithError(String error, boolean removeFile) {
        synchronized (this) {
            // Accepts starting as well as started, so a failure found during startup can still end
            // the task.
            if (getStatus() != status_started && getStatus() != status_starting) {
                //没有在执行
                DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " end error failed,current task status is illegal:", getStatus());
                return false;
            }
            // When onError refuses, the status stays as it was and the listener is not told.
            // removeFile is only passed on to the hook and the callback.
            if (!onError(error, removeFile)) {
                return false;
            }
            //结束的时候一定在状态异常的集合中
            setStatus(status_error);
        }
        if (this.listener != null) {
            this.listener.onError(getTask(), error, removeFile);
        }
        DownloadLogger.logDebug("XBaseTaskExecutor", getTaskId() + " end error success");
        return true;
    }

    /**
     * 通知进度
     *
     * @param bytesRead 通知的进度
     */
    public void reportProgress(long bytesRead) {
        // With no listener the progress is dropped, and the status resync below is skipped as
        // well.
        if (this.listener != null) {
            //状态与更新进度时同步
            if (getStatus() != getTask().getStatus()) {
                // This is the one place the bean's status is written without setStatus; it
                // overwrites whatever different value the bean holds.
                getTask().setStatus(getStatus());
            }
            this.listener.onProgress(getTask(), bytesRead);
        }
    }

    /**
     * 任务状态,刚新建时的默认状态,未开始执行
     */
    public static final int status_waiting = 0;
    /**
     * 任务状态,当前任务正在执行
     */
    public static final int status_started = 1;
    /**
     * 任务状态,任务正常执行结束
     */
    public static final int status_done = 2;

    /**
     * 任务状态,任务启动中
     */
    public static final int status_starting = 4;
    /**
     * 任务状态,任务错误结束
     */
    public static final int status_error = 3;

    /**
     * 开启成功,任务正常在执行
     */
    public static final int start_success = 1;
    /**
     * 开启失败,任务开启失败
     */
    public static final int start_failed = 2;
    /**
     * 开启失败,当前状态不允许开启
     */
    public static final int start_failed_current_status_illegal = 4;
    /**
     * 开启失败,任务正在启动或执行中
     */
    public static final int start_failed_status_is_starting = 3;

    /**
     * 暂停失败,指定的状态非法
     */
    public static final int pause_failed_specific_status_illegal = 5;
    /**
     * 暂停失败,当前任务状态不允许暂停
     */
    public static final int pause_failed_current_status_illegal = 4;
    /**
     * 暂停失败,自定义 onPause返回了非法状态
     */
    public static final int pause_failed_current_pause_return_illegal = 9;
    /**
     * 暂停失败,当前任务错误状态，需要重置
     */
    public static final int pause_failed_current_task_error = 10;
    /**
     * 暂停成功
     */
    public static final int pause_success = 8;
}
