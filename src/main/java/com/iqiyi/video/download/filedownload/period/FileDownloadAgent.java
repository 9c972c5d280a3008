/*
 * Drives periodic pause and resume of all downloads through a Handler on the main looper.
 * startPeriodDownload creates the handler once, drops any pending period message and queues one
 * for 30 minutes later; each period message resumes all tasks at once and queues the next, so a
 * single self-renewing chain runs. Pause and resume go through DownloadDispatcher's action beans.
 */
package com.iqiyi.video.download.filedownload.period;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;

public class FileDownloadAgent {
    private static final String TAG = "FileDownloadAgent";

    private static final int MSG_STOP_DOWNLOAD = 0;
    private static final int MSG_RESUME_DOWNLOAD = 1;

    private static final int MSG_PERIOD_DOWNLOAD = 2;
    private static final int MSG_ON_FOREGROUD = 3;
    private static final int MSG_ON_BACKGROUND = 4;

    private static HashMap<Integer, String> messageNames = new HashMap<Integer, String>();

    static {
        messageNames.put(MSG_STOP_DOWNLOAD, "MSG_STOP_DOWNLOAD");
        messageNames.put(MSG_RESUME_DOWNLOAD, "MSG_RESUME_DOWNLOAD");
        messageNames.put(MSG_PERIOD_DOWNLOAD, "MSG_PERIOD_DOWNLOAD");
        messageNames.put(MSG_ON_FOREGROUD, "MSG_ON_FOREGROUD");
        messageNames.put(MSG_ON_BACKGROUND, "MSG_ON_BACKGROUND");
    }

    private static Handler handler = null;
    private static long intervalMillis = 0;

    /**
     * Reads the "period_down" preference, defaulting to 0; it returns true when the value is 0,
     * and startPeriodDownload returns early in that case, so the chain starts only for a nonzero
     * stored value.
     */
    private static boolean isPeriodDownloadEnabled() {
        return SharedPrefs.getInt(QyContext.getAppContext(), "period_down", 0) == 0;
    }

    public static long getInterval() {
        // A zero intervalMillis means 3000 ms, e.g. after a stop message the matching resume
        // follows three seconds later.
        return intervalMillis == 0 ? 3 * 1000 : intervalMillis;
    }

    private static void createHandler() {
        if (handler != null) {
            DebugLog.logDebug(TAG, "download handler already create!");
            return;
        }
        DebugLog.logDebug(TAG, "create download handler...");
        // Messages run on the main thread, so the DownloadDispatcher calls made from here happen
        // there.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                DebugLog.logTrace(TAG, "handle file download msg:", messageNames.get(msg.what));
                switch (msg.what) {
                    case MSG_STOP_DOWNLOAD:
                        DownloadDispatcher.pauseAllTasks();
                        // Each stop schedules its own resume, so a pause lasts getInterval
                        // milliseconds.
                        sendDelayedMessage(MSG_RESUME_DOWNLOAD, getInterval());
                        break;
                    case MSG_RESUME_DOWNLOAD:
                    case MSG_ON_FOREGROUD:
                        DownloadDispatcher.resumeAllTasks();
                        break;
                    case MSG_PERIOD_DOWNLOAD:
                        FileDownloadAgent.sendDelayedMessage(FileDownloadAgent.MSG_RESUME_DOWNLOAD, 0);
                        FileDownloadAgent.sendDelayedMessage(FileDownloadAgent.MSG_PERIOD_DOWNLOAD, 30 * 60 * 1000);
                        break;
                    case MSG_ON_BACKGROUND:
                        DownloadDispatcher.resumeAllTasks();
                        break;
                }
            }
        };

    }

    /**
     * 主动触发周期性下载
     */
    public static synchronized void startPeriodDownload() {
        if (isPeriodDownloadEnabled()) {
            DebugLog.logInfo(TAG, "period download not allowed");
            return;
        }
        try {
            createHandler();
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }

        // Removing pending period messages first keeps repeated calls, such as one per fresh
        // service bind, from starting parallel chains.
        cancelMessages(MSG_PERIOD_DOWNLOAD);
        sendDelayedMessage(MSG_PERIOD_DOWNLOAD, 30 * 60 * 1000);
    }

    private static void sendDelayedMessage(int msgId, long delayMillis) {
        Message msg = new Message();
        msg.what = msgId;
        if (handler != null) {
            // A delay of 0 posts the message for immediate handling instead of a delayed send.
            if (delayMillis == 0)
                handler.sendMessage(msg);
            else {
                handler.sendMessageDelayed(msg, delayMillis);
            }
        } else {
            DebugLog.logDebug(TAG, "download handler is not initialized");
        }
    }

    private static void cancelMessages(int msgId) {
        if (handler != null) {
            handler.removeMessages(msgId);
        } else {
            DebugLog.logDebug(TAG, "download handler is not initialized");
        }
    }
}
