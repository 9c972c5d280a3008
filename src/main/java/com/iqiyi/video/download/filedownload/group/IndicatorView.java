/*
 * Turns a controller notice into calls on a task's callbacks. The callbacks registered for the
 * task's id are copied at once, the registry entry is dropped when the task has ended for good,
 * and the calls run later on the main thread in registration order. Notices that are not task
 * statuses stop at the log.
 */
package com.iqiyi.video.download.filedownload.group;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Where the download controller's notices land in the app's process: a task status (2000; 100
 * start, 101 progress, 102 complete, 103 error, 104 paused or aborted, 105 queued) goes to the
 * task's callbacks on the main thread; a group state (2001) is logged.
 */
public class IndicatorView {
    private static final IndicatorView INSTANCE = new IndicatorView();
    /**
     * Bound to the main looper, so every callback runs on the main thread whichever thread sent
     * the notice.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IndicatorView getInstance() {
        return INSTANCE;
    }

    public void sendMessage(final FileDownloadExBean bean) {
        if (bean == null) {
            return;
        }
        // A group state, or a task status without an object, is only logged.
        if (bean.getAction() != 2000 || bean.getDownloadObject() == null) {
            DownloadLogger.logDebug("IndicatorView", "state ", bean.getMessage(), ":", bean.getStatus());
            return;
        }
        final FileDownloadObject object = bean.getDownloadObject();
        final int type = bean.getStatus();
        // The copy is taken before any unregister, so the final notice still reaches the callbacks
        // it drops.
        final java.util.List<DownloadCallback2> callbacks = DownloadCallbackRegistry.get(object.getId());
        // Only complete (102) and error (103) unregister here; the registry entry survives 104 and
        // the other statuses.
        if (type == 102 || type == 103) {
            DownloadCallbackRegistry.unregister(object.getId());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadCallback2 callback : callbacks) {
                    switch (type) {
                        case 100:
                            callback.onStart(object);
                            break;
                        case 101:
                            callback.onDownloading(object);
                            break;
                        case 102:
                            callback.onComplete(object);
                            break;
                        case 103:
                            callback.onError(object);
                            break;
                        case 104:
                            callback.onAbort(object);
                            break;
                        // Queued (105) and unknown statuses call nothing.
                        default:
                            break;
                    }
                }
            }
        });
    }
}
