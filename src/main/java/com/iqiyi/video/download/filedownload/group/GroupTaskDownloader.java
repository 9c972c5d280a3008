/*
 * Merges a list of file downloads into one group download reported to a GroupDownloadListener.
 * Each file gets a callback registered under its id, and every one of those callbacks forwards to
 * one shared GroupTaskCallback. That aggregator tracks each file's status and downloaded bytes,
 * and it reports them through a single GroupTaskInfo. It signals group completion once every file
 * is done, and group error whenever a file fails. When the first task asks for group progress, a
 * background job fills in unknown file sizes. Until that job marks the total as final, progress
 * reports are held back and completion or error callbacks block.
 */
package com.iqiyi.video.download.filedownload.group;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.app.AppHolder;
import org.velreren.video.module.download.exbean.FileDownloadObject;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;
import com.iqiyi.video.download.filedownload.callback.DownloadStatusListener;
import com.iqiyi.video.download.filedownload.callback.GroupDownloadListener;
import com.iqiyi.video.download.filedownload.bean.GroupTaskInfo;
import com.iqiyi.video.download.filedownload.okhttp.ConnectorProxy;
import com.iqiyi.video.download.filedownload.pool.TaskExecutors;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;

/**
 * 实现组下载
 */
public class GroupTaskDownloader {

    /**
     * Group-progress mode is decided by the first task alone. A null or empty list still builds an
     * aggregator, but nothing is registered, so the listener never hears anything.
     */
    public static void downloadGroup(List<FileDownloadObject> groupTasks, GroupDownloadListener listener) {
        boolean groupProgress = false;
        if (groupTasks != null && groupTasks.size() > 0) {
            groupProgress = groupTasks.get(0).isGroupProgress();
        }
        GroupTaskCallback callback = new GroupTaskCallback(groupTasks, listener, groupProgress);
        bindListener(groupTasks, callback);
    }

    /**
     * Each object gets its own anonymous forwarder, but all of them share one listener. Events
     * from every file's download therefore land in the same aggregator and its maps.
     */
    private static void bindListener(List<FileDownloadObject> downloadObjects, final DownloadStatusListener listener) {
        if (downloadObjects == null || downloadObjects.isEmpty()) return;
        for (FileDownloadObject object : downloadObjects) {
            DownloadCallbackRegistry.register(object.getId(), new DownloadCallback2() {
                @Override
                public void onError(FileDownloadObject downloadObject) {
                    if (listener != null)
                        listener.onError(downloadObject);
                }

                @Override
                public void onStart(FileDownloadObject downloadObject) {
                    if (listener != null)
                        listener.onStart(downloadObject);
                }

                @Override
                public void onAbort(FileDownloadObject downloadObject) {
                    if (listener != null)
                        listener.onAbort(downloadObject);
                }

                @Override
                public void onComplete(FileDownloadObject downloadObject) {
                    if (listener != null)
                        listener.onComplete(downloadObject);
                }

                @Override
                public void onDownloading(FileDownloadObject downloadObject) {
                    if (listener != null)
                        listener.onDownloading(downloadObject);
                }
            });
        }
    }


    /**
     * Turns per-file events into group events. The constructor seeds its state, the download
     * callbacks mutate it, and fetchTotalSize may complete the total size on another thread.
     */
    private static class GroupTaskCallback implements DownloadStatusListener {

        private GroupDownloadListener listener;
        private List<FileDownloadObject> downloadObjects;
        /**
         * This one instance is mutated and passed to the listener on every report, so listeners
         * always receive the same object, holding whatever its latest values are.
         */
        private GroupTaskInfo taskInfo = new GroupTaskInfo();

        /*key:taskid,value:taskstatus(0:未完成,1:完成,-1:出错)*/
        private HashMap<String, Integer> statusMap = new HashMap<>();

        /**
         * Holds the latest downloaded byte count per task id. Summing all values gives the group's
         * downloaded size, so files that have not reported yet count as 0.
         */
        private HashMap<String, Long> completeSizes = new HashMap<>();
        /**
         * Written by the background size job and read by the callbacks, so it is volatile for
         * visibility across threads.
         */
        private volatile long totalSize;
        // -1:总大小尚未获取完毕
        private volatile int totalSizeStatus = -1;


        /**
         * Monitor for wait/notifyAll between the blocking onComplete/onError paths and the
         * background size job.
         */
        private volatile Object lock = new Object();
        private boolean groupProgress;

        public GroupTaskCallback(List<FileDownloadObject> downloadObjects, GroupDownloadListener listener, boolean isGroupProgress) {
            this.downloadObjects = downloadObjects;
            this.listener = listener;
            this.groupProgress = isGroupProgress;
            if (downloadObjects != null && downloadObjects.size() > 0) {
                for (FileDownloadObject object : downloadObjects) {
                    // A negative size means unknown, and only those files are queried later. For
                    // example, sizes 100, -1 and 50 give a starting total of 150.
                    if (object.totalSize >= 0) {
                        totalSize += object.totalSize;
                    }
                    // Seeding every id with 0 makes computeGroupStatus treat each file as
                    // unfinished until its own onComplete or onError arrives.
                    statusMap.put(object.getId(), 0);
                    completeSizes.put(object.getId(), 0l);
                }
                this.taskInfo.setCompleteSize(0L);
                this.taskInfo.setTotalSize(totalSize);
                this.taskInfo.setGroupName(downloadObjects.get(0).getGroupName());
                this.taskInfo.setTaskCount(downloadObjects.size());
                this.taskInfo.setDownloadObjects(this.downloadObjects);
                // The fetch is started only after the maps and taskInfo are seeded, because the
                // background job reads downloadObjects and writes totalSize.
                if (isGroupProgress) {
                    fetchTotalSize();
                }
            }
        }

        /**
         * The group's downloaded size is recomputed from scratch on every call by summing
         * completeSizes. For example, files at 40 and 25 bytes give 65.
         */
        private void updateProgress(FileDownloadObject object) {
            long completeSize = 0l;
            // A negative complete size is ignored, so that file keeps its previously recorded
            // value.
            if (object.getCompleteSize() >= 0) {
                completeSizes.put(object.getId(), object.getCompleteSize());
            }

            DownloadLogger.logDebug("GroupTaskDownloadManager",
                    taskInfo.getGroupName() + " " + object.getFileName() +
                            " " + object.getDownloadPercent() + "%"
            );
            if (listener != null) {
                for (Map.Entry<String, Long> entry : completeSizes.entrySet()) {
                    completeSize += entry.getValue();
                }

                DownloadLogger.logDebug("GroupTaskDownloadManager",
                        taskInfo.getGroupName() + " groupProgress:" + taskInfo.getProgress() + "%" +
                                " completeSize = " + completeSize);
                taskInfo.setCurrentObject(object);
                taskInfo.setCompleteSize(completeSize);
                // In group-progress mode the report is dropped until totalSizeStatus is 1, so the
                // listener never sees a percentage based on a partial total. The byte count is
                // still stored, so the next report after the fetch is accurate.
                if (groupProgress) {
                    if (totalSizeStatus == 1) {
                        taskInfo.setTotalSize(totalSize);
                        listener.onDownloading(taskInfo);//一个组任务中，有1个下载进度的话，就回调当前组任务进度
                    } else {
                        DebugLog.log("GroupTaskDownloadManager", (Object) (taskInfo.getGroupName() + " wait for totalsize onDownloading"));
                    }
                } else {
                    listener.onDownloading(taskInfo);//一个组任务中，有1个下载进度的话，就回调当前组任务进度

                }

            }
        }

        @Override
        public void onDownloading(FileDownloadObject downloadObject) {
            updateProgress(downloadObject);
        }

        @Override
        public void onStart(FileDownloadObject downloadObject) {
            // Start and abort only change the current object and report a status change. statusMap
            // is left alone, so an aborted file still counts as unfinished.
            taskInfo.setCurrentObject(downloadObject);
            if (listener != null) listener.onStatusChanged(taskInfo);
            DownloadLogger.logDebug("GroupTaskDownloadManager", taskInfo.getGroupName() + " onStart");
        }

        @Override
        public void onAbort(FileDownloadObject downloadObject) {
            taskInfo.setCurrentObject(downloadObject);
            if (listener != null)
                listener.onStatusChanged(taskInfo);
            DownloadLogger.logDebug("GroupTaskDownloadManager",
                    taskInfo.getGroupName() + " onAbort");

        }

        @Override
        public void onComplete(FileDownloadObject downloadObject) {
            DownloadLogger.logDebug("GroupTaskDownloadManager",
                    downloadObject.getFileName() + " onComplete");
            // The count is derived from the map rather than incremented. A repeated onComplete for
            // the same id is therefore counted once.
            statusMap.put(downloadObject.getId(), 1);
            int completeCount = 0;
            for (Map.Entry<String, Integer> entry : statusMap.entrySet()) {
                if (entry.getValue() == 1) {
                    completeCount++;
                }
            }
            taskInfo.setCompleteCount(completeCount);
            // Progress is pushed before the completion check, so the final byte count reaches
            // taskInfo before onComplete is delivered.
            updateProgress(downloadObject);

            // Group completion fires only when every seeded id is 1. If one of three files has
            // failed, the result is -1 and this call reports nothing further.
            if (computeGroupStatus() == 1) {
                // 组任务全部完成后更新组文件大小，并回调完成状态
                if (groupProgress) {
                    if (totalSizeStatus == 1) {
                        taskInfo.setTotalSize(totalSize);
                        if (listener != null) {
                            listener.onComplete(taskInfo);
                            DownloadLogger.logDebug("GroupTaskDownloadManager",
                                    taskInfo.getGroupName() + " onComplete");
                        }
                    } else {
                        // Blocks whichever thread delivered this callback until the size job sets
                        // status 1 and calls notifyAll.
                        synchronized (lock) {
                            try {
                                DebugLog.log("GroupTaskDownloadManager", (Object) (taskInfo.getGroupName() + " wait for totalsize onComplete"));
                                // The status is rechecked while holding the lock. The job sets the
                                // status before it takes the lock to notify, so a completion that
                                // happened between the outer check and this loop is not missed.
                                while (totalSizeStatus != 1) {
                                    lock.wait();//等待总大小获取完毕的通知
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            taskInfo.setTotalSize(totalSize);
                            if (listener != null) {
                                listener.onComplete(taskInfo);
                                DownloadLogger.logDebug("GroupTaskDownloadManager",
                                        taskInfo.getGroupName() + " onComplete");
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onComplete(taskInfo);
                        DownloadLogger.logDebug("GroupTaskDownloadManager",
                                taskInfo.getGroupName() + " onComplete");
                    }
                }


            }

        }

        @Override
        public void onError(FileDownloadObject downloadObject) {

            DownloadLogger.logDebug("GroupTaskDownloadManager",
                    downloadObject.getFileName() + " onError:" + downloadObject.getErrorCode());

            // The failed id is marked -1 just before computeGroupStatus runs. That entry makes the
            // result -1, so every per-file error produces a group onError call.
            statusMap.put(downloadObject.getId(), -1);
            taskInfo.setCurrentObject(downloadObject);
            if (computeGroupStatus() == -1) {
                /*组任务出错时更新组文件大小，并回调下载出错状态；
                  总大小尚未获取完毕时，阻塞当前onError直到获取完毕*/

                if (groupProgress) {
                    if (totalSizeStatus == 1) {
                        taskInfo.setTotalSize(totalSize);
                        if (listener != null) {
                            listener.onError(taskInfo);
                            DownloadLogger.logDebug("GroupTaskDownloadManager",
                                    taskInfo.getGroupName() + " onError:" + taskInfo.getErrorCode());
                        }
                    } else {
                        // This is the same wait-then-report sequence as in onComplete: the calling
                        // thread is held until the total size is final.
                        synchronized (lock) {
                            try {
                                DebugLog.log("GroupTaskDownloadManager", (Object) (taskInfo.getGroupName() + "wait for totalsize onError"));
                                while (totalSizeStatus != 1) {
                                    lock.wait();//等待总大小获取完毕的通知
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            taskInfo.setTotalSize(totalSize);
                            if (listener != null) {
                                listener.onError(taskInfo);
                                DownloadLogger.logDebug("GroupTaskDownloadManager",
                                        taskInfo.getGroupName() + " onError:" + taskInfo.getErrorCode());
                            }
                        }
                    }


                } else {
                    if (listener != null) {
                        listener.onError(taskInfo);
                        DownloadLogger.logDebug("GroupTaskDownloadManager",
                                taskInfo.getGroupName() + " onError:" + taskInfo.getErrorCode());
                    }
                }

            }
        }

        private void fetchTotalSize() {
            // Runs on the shared executor, so the constructor returns without waiting for any
            // network size queries.
            TaskExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    String groupName = "";
                    boolean groupProgress = false;
                    // Group-progress mode is re-read from the first object here instead of using
                    // the field. Both come from the same getter.
                    if (downloadObjects != null && downloadObjects.size() > 0) {
                        groupProgress = downloadObjects.get(0).isGroupProgress();
                        groupName = downloadObjects.get(0).getGroupName();
                    }
                    if (groupProgress) {
                        try {
                            for (FileDownloadObject object : downloadObjects) {
                                // Files whose size was already known were added in the
                                // constructor, so skipping them avoids counting them twice.
                                if (object.totalSize >= 0) {
                                    continue;
                                }
                                ConnectorProxy<FileDownloadObject> connector = new ConnectorProxy<>(AppHolder.application);
                                long fileSize = connector.getFileLength(object.getDownloadUrl());
                                // A fetched size of 0 or less adds nothing and sets the status to
                                // 0. For example, with the earlier total of 150 and a failed
                                // query, the total stays 150.
                                if (fileSize > 0) {
                                    totalSize += fileSize;
                                } else {
                                    totalSizeStatus = 0;
                                }
                                DownloadLogger.logDebug("GroupTaskDownloadManager", object.getFileName() + " filesize:" + fileSize + " KB");
                            }
                        } finally {
                            totalSizeStatus = 1;
                            DebugLog.log("GroupTaskDownloadManager", (Object) (groupName + " mTotalSizeStatus:" + totalSizeStatus));
                            DebugLog.log("GroupTaskDownloadManager", (Object) (groupName + " mTotalSize:" + totalSize));
                            synchronized (lock) {
                                lock.notifyAll();
                            }
                        }

                    }

                }
            });
        }


        /**
         * An empty statusMap returns 1. The scan stops at the first failed entry.
         */
        private int computeGroupStatus() {
            // 有出错(-1)返回-1，否则有未完成(0)返回0，否则返回完成状态1
            boolean hasError = false;
            // Example: statuses {1,0,1} return 0, {1,1} return 1, and {0,-1} return -1. An error
            // outranks unfinished files, which outrank completion.
            boolean allComplete = true;
            for (Map.Entry<String, Integer> entry : statusMap.entrySet()) {
                if (entry.getValue() != 1) {
                    if (entry.getValue() == 0) {
                        allComplete = false;
                    } else if (entry.getValue() == -1) {
                        hasError = true;
                        break;
                    }
                }
            }
            // Any value other than 0, 1 or -1 is ignored and does not prevent a result of 1.
            if (hasError) {
                return -1;
            } else if (allComplete) {
                return 1;
            } else {
                return 0;
            }

        }
    }
}
