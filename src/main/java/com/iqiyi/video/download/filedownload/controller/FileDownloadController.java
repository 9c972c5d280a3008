/*
 * Coordinates three downloaders, keyed by task type 0, 1 and 2 (normal, exclusive, serial).
 * Incoming tasks are prepared for the network and delay rules, sorted by type and handed to the
 * matching downloader. Starts and pauses are routed to a downloader by the task's type. A shared
 * callback class keeps a cached copy of all tasks in step with the downloaders and forwards each
 * task event to a client. init must run first: until it does, the type maps are empty and every
 * routed call finds no downloader. Delayed tasks wait in a concurrent list that a single-thread
 * scheduler checks.
 */
package com.iqiyi.video.download.filedownload.controller;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.iqiyi.video.download.filedownload.downloader.base.BaseDownloader;
import com.iqiyi.video.download.filedownload.group.DownloaderProcessClient;
import com.iqiyi.video.download.filedownload.group.IndicatorView;
import com.iqiyi.video.download.filedownload.stats.TrafficStatsCollector;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.net.NetworkUtils2;

import app.download.manager.TaskListener;
import app.download.manager.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.DownloadStatus;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 下载任务调度
 */
public class FileDownloadController {
    protected Context context;
    /**
     * Guards init so the type maps and listeners are built at most once, even if init is called
     * again.
     */
    private boolean started = false;
    /**
     * 用来管理延时任务的线程池
     */
    private ScheduledExecutorService scheduler;
    /**
     * Holds tasks whose config carries a positive delay, added from callbacks and drained on the
     * scheduler thread. The copy-on-write list lets the check iterate a snapshot while other
     * threads keep adding.
     */
    private CopyOnWriteArrayList<FileDownloadObject> delayedTasks = new CopyOnWriteArrayList<>();

    /**
     * A cached snapshot of every downloader's tasks, rebuilt by refreshTaskCache. Each read or
     * write locks on the list itself, and readers copy it before scanning.
     */
    protected List<FileDownloadObject> allTasks;
    private BaseDownloader<FileDownloadObject> normalDownloader;
    private BaseDownloader<FileDownloadObject> exclusiveDownloader;
    private BaseDownloader<FileDownloadObject> serialDownloader;
    /**
     * Maps task type to downloader: 0 normal, 1 exclusive, 2 serial, as set in init. A lookup with
     * any other type returns null, so the call is skipped.
     */
    private HashMap<Integer, BaseDownloader<FileDownloadObject>> downloaders;
    /**
     * Maps task type to the callback given to that type's downloader. The key matching between
     * this map and downloaders decides which listener is registered where.
     */
    private HashMap<Integer, TaskListener<FileDownloadObject>> listeners;

    private TaskListener<FileDownloadObject> normalListener;
    private TaskListener<FileDownloadObject> exclusiveListener;
    private TaskListener<FileDownloadObject> serialListener;

    public FileDownloadController(BaseDownloader<FileDownloadObject> normalDownloader, BaseDownloader<FileDownloadObject> exclusiveDownloader, BaseDownloader<FileDownloadObject> serialDownloader, Context context) {
        this.context = context;

        this.normalDownloader = normalDownloader;
        this.exclusiveDownloader = exclusiveDownloader;
        this.serialDownloader = serialDownloader;
        this.allTasks = new ArrayList<>();
        scheduler = Executors.newSingleThreadScheduledExecutor();

        downloaders = new HashMap<>();
        listeners = new HashMap<>();
    }

    /**
     * Attaches to each non-null downloader the listener stored under the same type key. Auto start
     * is switched off only on downloaders that actually receive a listener.
     */
    private void registerListeners() {
        for (Map.Entry<Integer, BaseDownloader<FileDownloadObject>> entry : downloaders.entrySet()) {
            if (entry.getValue() != null) {
                TaskListener<FileDownloadObject> listener = listeners.get(entry.getKey());
                if (listener != null) {
                    entry.getValue().setListener(listeners.get(entry.getKey()));
                    entry.getValue().setAutoStart(false);
                    DebugLog.debug("FileDownloadController", entry.getValue().getName(), " register listener");
                }
            }
        }
    }

    /**
     * 立即下载
     *
     * @param task
     */
    public void startTask(FileDownloadObject task) {
        // A null task returns here; passing null straight to dispatchTask would instead start
        // every task.
        if (task == null) {
            return;
        }
        dispatchTask(task);

        // For an exclusive task, the exclusive downloader is also told status 0 for this id. This
        // runs even when dispatchTask did not start the download, for example when there is no
        // network.
        if (task.isExclusiveTask()) {
            notifyStatusChanged(task.getId(), 0);
        }
    }

    /**
     * toggle task
     *
     * @param task
     */
    public void toggleTask(FileDownloadObject task) {
        if (task == null) {
            return;
        }
        // Status 1 or 4 counts as running and is paused. Any other status goes through
        // dispatchTask, which still applies the network checks.
        if (task.getStatus() == 1 || task.getStatus() == 4) {
            stopTask(task);
        } else {
            dispatchTask(task);
        }
    }

    /**
     * 根据taskGroupName查询task组状态
     *
     * @param taskGroupName
     */
    public FileDownloadExBean queryGroupTask(String taskGroupName) {
        // Wraps the code from getGroupStatus, which is -999 when the name is empty or matches no
        // cached task.
        FileDownloadExBean statusBean = new FileDownloadExBean();
        int taskStatus = getGroupStatus(taskGroupName);
        statusBean.setTaskStatus(taskStatus);
        DownloadLogger.logDebug("FileDownloadController", "query group task:", taskGroupName, " status:", statusBean.getTaskStatus());
        return statusBean;

    }

    public FileDownloadExBean queryTask(String id) {
        // The status comes from the cached task list, so it is only as fresh as the last
        // refreshTaskCache call. An unknown id gives -999.
        FileDownloadExBean statusBean = new FileDownloadExBean();
        int taskStatus = getTaskStatus(id);
        statusBean.setTaskStatus(taskStatus);
        DownloadLogger.logDebug("FileDownloadController", "query task:", id, " status:", statusBean.getTaskStatus());
        return statusBean;
    }

    public void addTaskById(String id) {
        startTask(findTask(id));
    }

    public void toggleTaskById(String id) {
        toggleTask(findTask(id));
    }

    public void pauseTask(String id) {
        // findTask searches the cache, not the downloaders, so a task added but not yet refreshed
        // is not found and nothing happens.
        FileDownloadObject task = findTask(id);
        if (task == null) {
            return;
        }
        // stopTask pauses the task on the downloader chosen by its type. For an exclusive task the
        // exclusive downloader is then also asked to pause the id, and status 1 is pushed to it.
        stopTask(task);
        if (task.isExclusiveTask()) {
            TaskManager taskManager = exclusiveDownloader;
            if (taskManager != null) {
                taskManager.pauseTask(task.getId());
                notifyStatusChanged(task.getId(), 1);
            }
        }
    }

    public void init() {
        if (!started) {
            started = true;
            normalListener = new TaskStateListener();
            exclusiveListener = new TaskStateListener();
            serialListener = new TaskStateListener();

            // 0：普通任务，1：独占任务，2：串行任务
            downloaders.put(0, normalDownloader);
            downloaders.put(1, exclusiveDownloader);
            downloaders.put(2, serialDownloader);
            listeners.put(0, normalListener);
            listeners.put(1, exclusiveListener);
            listeners.put(2, serialListener);
            registerListeners();
        }
    }

    /**
     * 发起下载任务
     *
     * @param task
     */
    public void dispatchTask(FileDownloadObject task) {
        // The network is read once, before the null check, so both branches decide on the same
        // reading.
        NetworkStatus networkStatus = NetworkUtils2.getNetworkStatus(context);
        if (task == null) {
            // With no task, every downloader resumes unless the network is fully off; on mobile,
            // all tasks resume without a per-task check.
            if (networkStatus == NetworkStatus.OFF) {
                DownloadLogger.logDebug("FileDownloadController", "network off,can not auto download all task");
            } else {
                startAllTasks();
            }
        } else {
            // A single task starts on Wi-Fi, starts on mobile only if it allows mobile, and is
            // otherwise only logged and left as it is.
            if (networkStatus == NetworkStatus.WIFI) {
                startDownload(task);
            } else if (NetworkUtils2.isMobileNetwork(context)) {
                DownloadLogger.logDebug("FileDownloadController", "network 4G,isAllowInMobile:", task.isAllowInMobile());
                if (task.isAllowInMobile()) {
                    startDownload(task);
                }
            } else {
                DownloadLogger.logDebug("FileDownloadController", "network off,can not download task:", task.getId());
            }
        }
    }

    private void notifyStatusChanged(String id, int status) {
        // Sends a one-id update list with code 1001 and the given status to the exclusive
        // downloader. Nothing is sent if that downloader is null.
        List<String> updateTasks = new ArrayList<>();
        updateTasks.add(id);
        TaskManager pluginTaskManager = exclusiveDownloader;
        if (pluginTaskManager != null) {
            pluginTaskManager.updateTasks(updateTasks, 1001, status);
        }
    }

    /**
     * 全部开始
     */
    public void startAllTasks() {
        // resumeAll is called on every non-null downloader; which tasks actually restart is up to
        // each downloader.
        for (Map.Entry<Integer, BaseDownloader<FileDownloadObject>> entry : downloaders.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().resumeAll();
                DebugLog.debug("FileDownloadController", entry.getValue().getName(), " start download");
            }
        }
    }

    /**
     * 获取任务组的状态
     */
    public int getGroupStatus(String taskGroupName) {
        // -999 is the "no answer" code, returned for an empty name, no matching tasks, or a mix
        // that fits no other case.
        if (TextUtils.isEmpty(taskGroupName)) {
            return -999;
        }
        List<FileDownloadObject> tasks = getGroupTasks(taskGroupName);
        if (tasks == null || tasks.isEmpty()) {
            return -999;
        }
        int errorCount = 0;
        int pendingCount = 0;
        int downloadingCount = 0;
        int totalCount = tasks.size();
        // Counts per status until the first task with status 3, then stops. Example: [0, 3, -1]
        // counts one pending out of three and returns -999. [-1, -1] returns -1, [0, 0] returns 0,
        // and [0, 1, -1] returns 1.
        for (FileDownloadObject task : tasks) {
            DownloadLogger.logDebug("FileDownloadController", "task:", task.getFileName(), ":", task.getDownloadStatus().ordinal());
            if (task.getStatus() == 3) {
                break;
            } else if (task.getStatus() == -1) {
                errorCount += 1;
            } else if (task.getStatus() == 0) {
                pendingCount += 1;
            } else if (task.getStatus() == 1) {
                downloadingCount += 1;
            }
        }

        // An all-error or all-pending result needs every task counted, so a status-3 task or any
        // status outside -1, 0 and 1 rules both out.
        if (totalCount == errorCount) {
            return -1;
        }
        if (totalCount == pendingCount) {
            return 0;
        }
        if (downloadingCount > 0) {
            return 1;
        }

        return -999;
    }

    /**
     * 下载任务
     *
     * @param task
     */
    public void startDownload(FileDownloadObject task) {
        if (task == null) {
            return;
        }
        // The downloader is picked by getTaskType; a type outside 0 to 2, or a call before init,
        // finds none and nothing starts.
        BaseDownloader<FileDownloadObject> downloader = downloaders.get(task.getTaskType());
        if (downloader != null) {
            downloader.startTask(task.getId());
            DebugLog.debug("FileDownloadController", downloader.getName(), " start download:", task.getId());
        }
    }

    /**
     * Unlike startDownload, the task is used without a null check, so callers must pass a task.
     */
    public void stopTask(FileDownloadObject task) {
        int taskType = task.getTaskType();
        BaseDownloader<FileDownloadObject> downloader = downloaders.get(taskType);
        if (downloader != null) {
            downloader.pauseTask(task.getId());
            DebugLog.debug("FileDownloadController", downloader.getName(), " stop download:", task.getId());
        }
    }

    /**
     * Adding a task counts as mobile-allowed whenever the normal downloader has pending work.
     * prepareTasks uses this to mark every new task as allowed on mobile.
     */
    private boolean isAllowInMobileConfig() {
        return hasRunningTask();
    }

    /**
     * 是否有正在下载的普通任务
     *
     * @return
     */
    public boolean hasRunningTask() {
        // Looks only at the normal downloader's pending state and returns false when it is null.
        // Exclusive and serial work does not count.
        TaskManager taskManager = normalDownloader;
        return taskManager == null ? false : taskManager.hasPending();
    }

    /**
     * 根据id查找老的任务
     *
     * @param id
     * @return
     */
    public FileDownloadObject findTask(String id) {
        // The cache is copied under its lock and scanned outside it, so a concurrent refresh
        // cannot break the loop. The first task with the id wins, and a null or empty id returns
        // null.
        List<FileDownloadObject> tempTasks;
        synchronized (allTasks) {
            tempTasks = new ArrayList<>(allTasks);
        }
        if (!TextUtils.isEmpty(id)) {
            for (FileDownloadObject task : tempTasks) {
                if (task != null && task.getId().equals(id)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * add task
     *
     * @param task
     */
    public void enqueueTask(FileDownloadObject task) {
        if (task == null) {
            return;
        }
        // Wraps the single task in a list so the same preparation and type sorting as batch adds
        // applies.
        List<FileDownloadObject> addedList = new ArrayList<>();
        addedList.add(task);
        prepareTasks(addedList);
    }

    public int getTaskStatus(String id) {
        FileDownloadObject task = findTask(id);
        if (task == null) {
            return -999;
        }
        return task.getStatus();
    }

    private void dispatchToDownloaders(List<FileDownloadObject> tasks) {
        // Splits the batch by type, testing exclusive before serial. A task flagged as both goes
        // to the exclusive downloader.
        List<FileDownloadObject> pluginTasks = new ArrayList<>();
        List<FileDownloadObject> normalTasks = new ArrayList<>();
        List<FileDownloadObject> serialTasks = new ArrayList<>();
        for (FileDownloadObject task : tasks) {
            if (task.isExclusiveTask()) {
                pluginTasks.add(task);
            } else if (task.isSerialTask()) {
                serialTasks.add(task);
            } else {
                normalTasks.add(task);
            }
        }
        // Each type's tasks are added in one addTasks call, in the order normal, exclusive,
        // serial. An empty group or a missing downloader is skipped.
        if (!normalTasks.isEmpty()) {
            BaseDownloader<FileDownloadObject> downloader = downloaders.get(0);
            if (downloader != null && downloader.addTasks(normalTasks)) {
                DownloadLogger.logDebug("FileDownloadController", downloader.getName(), " add task success:", normalTasks.size(), " task");
            }
        }
        if (!pluginTasks.isEmpty()) {
            BaseDownloader<FileDownloadObject> downloader = downloaders.get(1);
            if (downloader != null && downloader.addTasks(pluginTasks)) {
                DownloadLogger.logDebug("FileDownloadController", downloader.getName(), " add  task success:", pluginTasks.size(), " task");
            }
        }
        if (!serialTasks.isEmpty()) {
            BaseDownloader<FileDownloadObject> downloader = downloaders.get(2);
            if (downloader != null && downloader.addTasks(serialTasks)) {
                DownloadLogger.logDebug("FileDownloadController", downloader.getName(), " add task success:", serialTasks.size(), " task");
            }
        }
    }

    /**
     * 批量添加任务
     */
    public void enqueueTasks(List<FileDownloadObject> tasks) {
        // An empty list returns here. A null list falls through to prepareTasks, which also
        // ignores it.
        if (tasks != null && tasks.size() == 0)
            return;
        prepareTasks(tasks);
    }

    /**
     * 按照Group ID查询下载任务组
     *
     * @param taskGroupName
     * @return
     */
    public List<FileDownloadObject> getGroupTasks(String taskGroupName) {
        // taskGroupName must not be null because equals is called on it; getGroupStatus rules out
        // empty names first. Tasks with no group never match.
        List<FileDownloadObject> tempTasks;
        synchronized (allTasks) {
            tempTasks = new ArrayList<>(allTasks);
        }
        List<FileDownloadObject> taskGroup = new ArrayList<>();
        for (FileDownloadObject task : tempTasks) {
            if (taskGroupName.equals(task.getGroupName())) {
                taskGroup.add(task);
            }
        }
        return taskGroup;
    }

    /**
     * A single implementation serves all three downloaders. Every instance reads and writes the
     * controller's shared cache, maps and delayed list.
     */
    private class TaskStateListener implements TaskListener<FileDownloadObject> {
        @Override
        public void onPrepare() {
            // Refreshes first, so that the pauseTask calls in pauseManualTasks can find tasks
            // through findTask. Then all downloaders are resumed unless the network is off.
            DownloadLogger.logDebug("FileDownloadController", "onPrepare");
            refreshTaskCache();
            pauseManualTasks();
            dispatchTask(null);
        }

        private void pauseManualTasks() {
            DownloadLogger.logDebug("FileDownloadController", "manualTaskPause");
            // Only tasks held by the exclusive downloader with pause reason 1 are paused again.
            // The list is used without a null check on the downloader.
            List<FileDownloadObject> downloadingTasks = exclusiveDownloader.getTasks();
            if (downloadingTasks != null && downloadingTasks.size() > 0) {
                for (FileDownloadObject task : downloadingTasks) {
                    if (task != null && task.getPauseReason() == 1) {
                        DownloadLogger.logDebug("FileDownloadController", "manualTaskPause:" + task.getFileName());
                        pauseTask(task.getId());
                    }
                }
            }
        }

        private void refreshTaskCache() {
            // Gathers every downloader's tasks outside the lock, then swaps the cache contents
            // under it. Readers holding the lock see either the whole old list or the whole new
            // one.
            List<FileDownloadObject> freshTasks = new ArrayList<>();
            for (Map.Entry<Integer, BaseDownloader<FileDownloadObject>> entry : downloaders.entrySet()) {
                if (entry.getValue() != null) {
                    List<FileDownloadObject> downloadingTasks = entry.getValue().getTasks();
                    freshTasks.addAll(downloadingTasks);
                }
            }
            synchronized (allTasks) {
                allTasks.clear();
                allTasks.addAll(freshTasks);
            }
        }

        @Override
        public void onNodeResume(FileDownloadObject task) {
            if (task == null)
                return;
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " onStart");
            // On a mobile network, a task not allowed there is sent through toggleTask, which
            // pauses it while its status is 1 or 4. The notify with code 100 still follows.
            pauseIfMobileNotAllowed(context, task);

            updateCacheAndNotify(task, 100);
        }

        @Override
        public void onNodeRemove(FileDownloadObject task) {
            if (task == null)
                return;
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " onComplete");
            // Notifies with code 102 and reports steps 1 and 2 before traffic is collected.
            // Removal comes after the report, and the refresh comes last so the cache drops the
            // task.
            updateCacheAndNotify(task, 102);
            reportStatus(task, 1);
            reportStatus(task, 2);
            TrafficStatsCollector.collect(task);

            removeFinishedTask(task);
            refreshTaskCache();
        }

        @Override
        public void onAllPaused() {
            DownloadLogger.logDebug("FileDownloadController", "onPauseAll");
            // Only the cache is refreshed; no task is restarted from here.
            refreshTaskCache();
        }

        @Override
        public void onTick() {
            DownloadLogger.logDebug("FileDownloadController", "onNetworkWifi");
        }

        @Override
        public void onError() {
            DownloadLogger.logDebug("FileDownloadController", "onNetworkNotWifi");
        }

        @Override
        public void onIdle() {
            // Refreshes, then asks autoStartTask to resume all downloaders, which it does only if
            // the normal downloader has nothing pending.
            refreshTaskCache();
            autoStartTask(null);
        }

        @Override
        public void onNodeUpdate(FileDownloadObject task) {
            if (task == null)
                return;
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " onDownloading:", task.getDownloadPercent(), "%");
            // Progress is sent with code 101, which notifyClient drops for tasks whose config does
            // not ask for progress callbacks. The mobile check comes after the notify.
            updateCacheAndNotify(task, 101);
            pauseIfMobileNotAllowed(context, task);
        }

        @Override
        public void onNodeError(FileDownloadObject task) {
            if (task == null)
                return;
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " onError:", task.errorCode, " errorInfo：", task.getErrorInfo());
            // Same sequence as completion but with code 103 and steps 1 and 3. The failure is
            // reported before removeFinishedTask can drop the task from its downloader.
            updateCacheAndNotify(task, 103);
            reportStatus(task, 1);
            reportStatus(task, 3);
            removeFinishedTask(task);
            checkFailedStatus(task);
            refreshTaskCache();
        }

        @Override
        public void onNodePause(FileDownloadObject task) {
            if (task == null)
                return;
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " onPause");
            // Only notifies and reports steps 1 and 5; the cache entry is updated in place, not
            // rebuilt.
            updateCacheAndNotify(task, 104);
            reportStatus(task, 1);
            reportStatus(task, 5);
        }

        @Override
        public void onDownloadStart() {
            DownloadLogger.logDebug("FileDownloadController", "onNoNetwork");
        }

        @Override
        public void onFinished() {
            DownloadLogger.logDebug("FileDownloadController", "onMountedSdCard");
        }

        @Override
        public void onAllRemoved() {
            DownloadLogger.logDebug("FileDownloadController", "onNoDowningTask");
        }

        @Override
        public void onNodeAdd(FileDownloadObject task) {
            // The task is used without a null check. It is marked status 3 with error code "10000"
            // before the notify, so clients receive the changed status.
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " onSDFull");
            task.setStatus(3);
            task.setErrorCode("10000");
            updateCacheAndNotify(task, 103);
            reportStatus(task, 1);
            reportStatus(task, 3);
        }

        @Override
        public void onStateChanged(boolean isStarted) {
            DownloadLogger.logDebug("FileDownloadController", "onUnmountedSdCard");
        }

        @Override
        public void onReorder(List<FileDownloadObject> newTaskList, int type) {
            // An empty or null list is ignored; otherwise only the cache is rebuilt.
            if (newTaskList == null || newTaskList.size() == 0)
                return;
            DownloadLogger.logDebug("FileDownloadController", "onUpdate:", newTaskList);
            refreshTaskCache();
        }

        @Override
        public void onAddList(List<FileDownloadObject> newTaskList) {
            // The refresh comes first so that updateCacheAndNotify can find the new tasks in the
            // cache and update them.
            refreshTaskCache();
            FileDownloadObject delayTask = null;
            if (newTaskList != null && newTaskList.size() > 0) {
                for (FileDownloadObject task : newTaskList) {
                    updateCacheAndNotify(task, 105);
                    // Each task with a positive delay is queued and schedules its own check after
                    // that many milliseconds. Several delayed tasks therefore give several
                    // scheduled runs of the same check.
                    long delayInMills = task.getDownloadConfig().getDelayInMills();
                    if (task.getDownloadConfig().getDelayInMills() > 0) {
                        DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " delayInMills:" + delayInMills);
                        delayedTasks.add(task);
                        scheduleDelayCheck(delayInMills);
                    }
                    // 支持插队的任务直接发起下载，后面的任务不再处理
                    if (task.getDownloadConfig().supportJumpQueue) {
                        // The first jump-queue task ends the loop; later tasks in the list get no
                        // 105 notify and no delay handling. It is then dispatched directly,
                        // bypassing the running-task check in autoStartTask.
                        delayTask = task;
                        DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " supportJumpQueue");
                        break;
                    }
                }
            }
            if (delayTask == null) {
                autoStartTask(null);
            } else {
                dispatchTask(delayTask);
            }
        }

        @Override
        public void onInsertList(List<FileDownloadObject> updateTasks, int type) {
            // The group name is taken from the first task, so the batch is assumed to share one
            // group.
            if (updateTasks == null || updateTasks.size() == 0) {
                return;
            }
            DownloadLogger.logDebug("FileDownloadController", "onDelete:", updateTasks);
            refreshTaskCache();
            // Each task is reported with steps 1 and 4 before the group message is sent.
            for (FileDownloadObject task : updateTasks) {
                reportStatus(task, 1);
                reportStatus(task, 4);
            }
            String groupName = updateTasks.get(0).getGroupName();
            FileDownloadExBean statusBean;
            // Type 16 builds the group state bean with false; every other type builds it with
            // true.
            if (type == 16) {
                statusBean = FileDownloadUtils.createStateBean(groupName, false);
            } else {
                statusBean = FileDownloadUtils.createStateBean(groupName, true);
            }
            IndicatorView.getInstance().sendMessage(statusBean);
        }

        @Override
        public void onAllStarted() {
            DownloadLogger.logDebug("FileDownloadController", "onFinishAll");
        }

        private void removeFinishedTask(FileDownloadObject task) {
            // Tasks whose config has supportDB stay in their downloader after finishing. Only
            // tasks without it are removed here.
            if (task == null || task.getDownloadConfig().supportDB) {
                return;
            }
            // Status 3 is logged as an error and anything else as a completion; the removal is the
            // same for both.
            String label = task.getStatus() == 3 ? " onError" : " onComplete";
            DownloadLogger.logDebug("FileDownloadController", task.getFileName(), label, ",remove task");
            int taskType = task.getTaskType();
            BaseDownloader<FileDownloadObject> downloader = downloaders.get(taskType);
            if (downloader != null) {
                downloader.removeTask(task.getId());
                DebugLog.debug("FileDownloadController", downloader.getName(), " delete download task:", task.getId());
            }
        }

        private void checkFailedStatus(FileDownloadObject task) {
            if (task != null) {
                task.getDownloadStatus();
                DownloadStatus failed = DownloadStatus.FAILED;
            }
        }

        private void notifyClient(FileDownloadObject task, int notifyType) {
            com.iqiyi.video.download.filedownload.bean.FileDownloadExBean statusBean = FileDownloadUtils.createStatusBean(task, notifyType);
            FileDownloadObject.DownloadConfig config = task.getDownloadConfig();
            // Progress updates (101) go nowhere if the config turns them off. Other notices go to
            // DownloaderProcessClient when the config says downloader process, else to
            // IndicatorView.
            if (notifyType == 101 && !config.needDownloadingCallback()) {
                DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " don't needDownloadingCallback");
            } else if (config.isDownloaderProcess()) {
                DownloaderProcessClient.getInstance().sendMessage(statusBean);
            } else {
                IndicatorView.getInstance().sendMessage(statusBean);
            }
        }

        private void pauseIfMobileNotAllowed(Context context, FileDownloadObject task) {
            // The context parameter hides the controller field, but callers pass that same field.
            if (NetworkUtils2.isMobileNetwork(context) && task != null && !task.isAllowInMobile()) {
                toggleTask(task);
                DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " isAllowInMobile：", task.isAllowInMobile());
            }
        }

        private void reportStatus(FileDownloadObject task, int taskStep) {
            // Each step number is passed unchanged to FileDownloadUtils.notifyStatus along with
            // the task and context.
            FileDownloadUtils.notifyStatus(context, task, taskStep);
        }

        private void updateCacheAndNotify(FileDownloadObject task, int notifyType) {
            synchronized (allTasks) {
                // indexOf matches by the task's equals. The cached entry copies the incoming state
                // through update, and the client is notified even when no cached entry matched.
                int index = allTasks.indexOf(task);
                if (index != -1 && index < allTasks.size()) {
                    allTasks.get(index).update(task);
                }
            }
            notifyClient(task, notifyType);
        }
    }

    private void prepareTasks(List<FileDownloadObject> addList) {
        // Returns on null or empty input before any network or cache work.
        if (addList == null || addList.isEmpty()) {
            return;
        }
        List<FileDownloadObject> prepareTasks = new ArrayList<>();
        for (FileDownloadObject task : addList) {
            // Re-evaluated for every task, because the normal downloader's pending state can
            // change during the loop.
            boolean allowInMobileConfig = isAllowInMobileConfig();
            if (allowInMobileConfig) {
                DebugLog.debug("FileDownloadController", task.getFileName(), " make it download allow in mobile");
                task.setAllowInMobile(allowInMobileConfig);
            }

            // A force-replace task first removes any cached task with the same id from every
            // downloader, then goes on to be added.
            if (task.isForceReplaceTask()) {
                FileDownloadObject oldTask = findTask(task.getId());
                if (oldTask != null) {
                    DebugLog.debug("FileDownloadController", task.getFileName(), " replace old task");
                    deleteTask(oldTask.getId());
                }
            }

            if (task.isAllowInMobile()) {
                //针对允许4G网络,下载相同任务id的情况
                FileDownloadObject oldTask = findTask(task.getId());
                if (oldTask != null) {
                    if (oldTask.isAllowInMobile()) {
                        DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " has the same task");
                    } else {
                        DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " replace the same config task");
                        deleteTask(oldTask.getId());
                    }
                } else {
                    DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " is allow in mobile,add task");
                }
            } else if (NetworkUtils2.isMobileNetwork(context)) {
                // A task not allowed on mobile, arriving while on mobile, is marked status -1
                // before it is added.
                task.setStatus(-1);
                DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " in mobile,add task");
            } else {
                DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " in wifi,add task");
            }

            long delayInMills = task.getDelayInMills();
            if (delayInMills > 0L) {
                // Milliseconds become a nanoTime deadline: a delay of 2000 gives now +
                // 2,000,000,000 ns. Status -1 then marks the task as waiting.
                task.setDelayUntilNs(System.nanoTime() + delayInMills * 1000000);
                //延时任务
                task.setStatus(-1);
            }
            prepareTasks.add(task);
        }
        // All prepared tasks are handed over together, sorted by type in dispatchToDownloaders.
        dispatchToDownloaders(prepareTasks);
    }

    /**
     * 删除任务
     * 注意：这里执行的删除操作没有执行updateCacheAndNotify
     *
     * @param ids
     */
    public void deleteTask(String ids) {
        if (ids == null)
            return;

        // Wraps the id so the single delete shares the every-downloader path in deleteTasks.
        List<String> taskids = new ArrayList<>();
        taskids.add(ids);
        deleteTasks(taskids);
    }

    /**
     * 批量删除任务
     * 注意：这里执行的删除操作没有执行updateCacheAndNotify
     *
     * @param ids
     */
    public void deleteTasks(List<String> ids) {
        if (ids == null || ids.size() == 0)
            return;
        // The ids are sent to every non-null downloader, since task types are not looked up. Ids a
        // downloader does not hold are left to its removeTasks.
        for (Map.Entry<Integer, BaseDownloader<FileDownloadObject>> entry : downloaders.entrySet()) {
            if (entry.getValue() != null && entry.getValue().removeTasks(ids)) {
                DownloadLogger.logDebug("FileDownloadController", entry.getValue().getName(), " delete download tasks success:", ids.size());
            }
        }
    }

    public void deleteGroupTasks(String taskGroupName) {
        if (TextUtils.isEmpty(taskGroupName)) {
            return;
        }
        // Only the normal downloader's tasks are searched, so exclusive and serial tasks in the
        // group are not deleted.
        TaskManager manager = normalDownloader;
        if (manager == null) {
            return;
        }
        // The local list hides the cache field; this reads the normal downloader's live tasks, not
        // the cached copy.
        List<FileDownloadObject> allTasks = manager.getTasks();
        List<String> ids = new ArrayList<>();
        for (FileDownloadObject task : allTasks) {
            if (task != null && taskGroupName.equals(task.getGroupName())) {
                DownloadLogger.logDebug("FileDownloadController", "delete groupName:", taskGroupName, " taskName:", task.getFileName());
                ids.add(task.getId());
            }
        }
        if (ids.size() > 0) {
            boolean delete = manager.removeTasks(ids);
            if (delete) {
                DownloadLogger.logDebug("FileDownloadController", "delete download task with group name success:", ids.size());
            } else {
                DownloadLogger.logDebug("FileDownloadController", "delete download task with group name fail");
            }
        } else {
            DownloadLogger.logDebug("FileDownloadController", "delete download task with group name,no delete task");
        }
    }

    public void stopAllTasks() {
        DebugLog.log("FileDownloadController", (Object) "stopAllRunningAndWaitingTask");
        // stopAll is called on every non-null downloader.
        for (Map.Entry<Integer, BaseDownloader<FileDownloadObject>> entry : downloaders.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().stopAll();
                DebugLog.debug("FileDownloadController", entry.getValue().getName(), " stop all download");
            }
        }
    }

    /**
     * One shared check for every scheduled delay. Each run dispatches every queued task whose
     * deadline has passed; tasks not yet due stay queued for a later run.
     */
    private final Runnable delayCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (delayedTasks == null) {
                return;
            }
            List<FileDownloadObject> triggerTasks = new ArrayList<>();
            if (delayedTasks != null && delayedTasks.size() > 0) {
                for (FileDownloadObject task : delayedTasks) {
                    // Subtracting and comparing to zero stays correct across nanoTime wraparound.
                    // Example: a deadline 5 ns ago gives 5 > 0, so the task is dispatched.
                    if (System.nanoTime() - task.getDownloadConfig().getDelayUntilNs() > 0L) {
                        DownloadLogger.logDebug("FileDownloadController", task.getFileName(), " delay task start by time executor");
                        dispatchTask(task);
                        triggerTasks.add(task);
                    }
                }
                // Due tasks are collected during the loop and removed together afterwards.
                delayedTasks.removeAll(triggerTasks);
            }
        }
    };

    private void scheduleDelayCheck(long delay) {
        // The single-thread scheduler runs the checks one at a time, off the caller's thread.
        scheduler.schedule(delayCheckRunnable, delay, TimeUnit.MILLISECONDS);
    }

    public void startAllWaitingTasks() {
        DebugLog.log("FileDownloadController", (Object) "startAllWaitingTask");
        // startAllWaiting is called on every non-null downloader.
        for (Map.Entry<Integer, BaseDownloader<FileDownloadObject>> entry : downloaders.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().startAllWaiting();
                DebugLog.debug("FileDownloadController", entry.getValue().getName(), " start all download");
            }
        }

    }

    public void autoStartTask(FileDownloadObject task) {
        // Only dispatches when the normal downloader reports nothing pending. A null task then
        // resumes every downloader through dispatchTask.
        if (!hasRunningTask()) {
            dispatchTask(task);
        } else {
            DownloadLogger.logDebug("FileDownloadController", "auto start task failed,for has running task");
        }
    }
}
