/*
 * Holds one controller for the process, built on the first bind and reused afterwards; until then
 * send drops every bean. An add registers the caller's callback under the task id and then queues
 * the task. A cancel deletes the task, its partial file and its callbacks. Resume all and pause
 * all go straight to the controller. As the dispatcher's DownloadController, it counts as ready
 * once bind has finished, and it reads settings from shared preferences.
 */
package com.iqiyi.video.download.filedownload.group;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.config.TaskLimitConfig;
import com.iqiyi.video.download.filedownload.controller.FileDownloadController;
import com.iqiyi.video.download.filedownload.dispatch.DownloadController;
import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.iqiyi.video.download.filedownload.engine.impl.ExclusiveFileDownloader;
import com.iqiyi.video.download.filedownload.engine.impl.SerialFileDownloader;
import com.iqiyi.video.download.filedownload.engine.impl.UniversalFileDownloader;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.iqiyi.video.download.recom.db.config.RecomDbConfig;

import java.io.File;

import org.velreren.basecore.util.SharedPrefs;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * The app's side of the file download service: binding builds the FileDownloadController with its
 * three downloaders (universal, exclusive, serial) and registers the service as the dispatcher's
 * DownloadController; the dispatcher's messages (1001 add, 1003 cancel, 1013 resume all, 1014
 * pause all) go to that controller, and a task's callback hears its notices through
 * DownloadCallbackRegistry/IndicatorView.
 */
public class DownloadServiceClient implements DownloadController {

    private static final DownloadServiceClient INSTANCE = new DownloadServiceClient();

    private volatile Context context;
    /**
     * Assigned last in bind, after init and setController, so isBound turns true only when the
     * controller is fully set up.
     */
    private volatile FileDownloadController controller;

    public static DownloadServiceClient getInstance() {
        return INSTANCE;
    }

    public boolean isBound() {
        return controller != null;
    }

    /** The service runs in the app's process, so binding only builds the controller. */
    public synchronized void bind(Context ctx, ServiceBindListener listener) {
        if (ctx == null) {
            if (listener != null) {
                listener.onBindFailed("no context");
            }
            return;
        }
        // A second bind reuses the existing controller, and its listener is still told onBound.
        if (controller == null) {
            // The application context is kept where there is one, otherwise the given context
            // itself.
            context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
            RecomDbConfig dbConfig = new RecomDbConfig();
            // The universal downloader may queue 8 tasks and run 4, with a speed factor of 2, as
            // TaskLimitConfig reads them.
            FileDownloadController created = new FileDownloadController(
                    new UniversalFileDownloader(context, new TaskLimitConfig(8, 4, 2), dbConfig),
                    new ExclusiveFileDownloader(context, dbConfig),
                    new SerialFileDownloader(context, dbConfig), context);
            // Init runs before the dispatcher and this client see the controller.
            created.init();
            DownloadDispatcher.setController(this);
            controller = created;
        }
        if (listener != null) {
            listener.onBound();
        }
    }

    public void send(FileDownloadExBean bean) {
        // The field is read once, so a single send works on one controller throughout.
        FileDownloadController controller = this.controller;
        if (bean == null || controller == null) {
            return;
        }
        switch (bean.getAction()) {
            case 1001:
                FileDownloadObject object = bean.getDownloadObject();
                // An object with no id is dropped silently, since callbacks and the queue are both
                // keyed by id.
                if (object == null || TextUtils.isEmpty(object.getId())) {
                    return;
                }
                // An empty download path is filled in by fixDownloadPath before queuing.
                if (TextUtils.isEmpty(object.getDownloadPath())) {
                    FileDownloadUtils.fixDownloadPath(context, object);
                }
                // Registering before enqueueTask puts the callback in the registry before the
                // task's first notice can arrive; register ignores a null callback.
                DownloadCallbackRegistry.register(object.getId(), bean.getCallback());
                controller.enqueueTask(object);
                break;
            case 1003:
                if (bean.getTaskIds() != null) {
                    for (String id : bean.getTaskIds()) {
                        cancel(controller, id);
                    }
                }
                break;
            case 1013:
                controller.startAllTasks();
                break;
            case 1014:
                controller.stopAllTasks();
                break;
            default:
                DownloadLogger.logInfo("DownloadServiceClient", "unknown action " + bean.getAction());
                break;
        }
    }

    /** The task is aborted (its callback hears onAbort) and its partial file goes. */
    private void cancel(FileDownloadController controller, String id) {
        // Looked up before the delete, so the partial file's path can still be read afterwards.
        FileDownloadObject task = controller.findTask(id);
        controller.deleteTask(id);
        if (task != null) {
            // The result of delete is not checked; a file that does not exist is simply left as
            // is.
            new File(task.getDownloadingPath()).delete();
        }
        DownloadCallbackRegistry.unregister(id);
    }

    @Override
    public void onTaskEvent(int event, FileDownloadObject taskInfo) {
        // Task events from the dispatcher are only logged here.
        DownloadLogger.logDebug("DownloadServiceClient", "task event ", event, ":", taskInfo);
    }

    @Override
    public boolean isReady() {
        return isBound();
    }

    /** The downloader's switches (download_networklib, multilink_biz ...), as the cloud settings stored them. */
    @Override
    public String getStringSetting(boolean isPublic, String key) {
        // isPublic is not used; a key that was never stored reads as an empty string.
        return SharedPrefs.getString(context, key, "");
    }
}
