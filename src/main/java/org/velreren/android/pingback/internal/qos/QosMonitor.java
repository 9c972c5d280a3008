/*
 * Collects delivery-quality statistics for pingbacks and feeds them to one background handler
 * thread. Each observer callback turns an event into numbered counter, latency or queue-size
 * messages for that thread. Those callbacks also mark the monitor active, which keeps a periodic
 * auto-dump check running until it sees a long enough idle gap. dumpQosData loads the stored
 * per-category statistics from the database and merges them by category. The merged totals then go
 * out through QosReporter, or are saved back when no pingback context exists.
 */
package org.velreren.android.pingback.internal.qos;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.internal.db.QosDbManager;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.observer.PingbackObserver;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;
import org.velreren.android.pingback.util.SourceChecker;

public final class QosMonitor implements PingbackObserver {
    private static final String TAG = "PingbackManager.QosMonitor";
    private static volatile QosMonitor instance;
    /**
     * Interval in milliseconds between auto-dump checks; message 1 is re-posted with this delay
     * while the monitor stays active.
     */
    private long autoDumpDelay = 5000L;
    /**
     * Idle threshold in milliseconds: once more than this has passed since the last activity,
     * dumpIfIdle stops the loop instead of re-posting.
     */
    private long autoDumpTimeout = 10000L;
    private boolean enabled = true;
    /**
     * The value -1 means no activity has been seen yet, so dumpIfIdle keeps rescheduling rather
     * than treating the monitor as idle.
     */
    private long lastActiveTime = -1L;
    /**
     * True when no auto-dump loop is running, so the next markActive starts one; cancelAutoDump
     * and an idle dumpIfIdle set it back to true.
     */
    private boolean autoDumpPending = true;
    private static Handler handler;

    static {
        // One background thread handles every message in order, so counter updates posted from
        // many threads are applied one at a time on that looper.
        final HandlerThread thread = new HandlerThread("pb-qos-handler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        handler = new QosHandler(thread.getLooper());
    }

    private QosMonitor() {
    }

    /**
     * Double-checked locking; the volatile field makes sure a thread that skips the lock still
     * sees a fully built instance.
     */
    public static QosMonitor getInstance() {
        if (instance == null) {
            synchronized (QosMonitor.class) {
                if (instance == null) {
                    instance = new QosMonitor();
                }
            }
        }
        return instance;
    }

    // Message 1 triggers the periodic auto dump
    private void scheduleAutoDump() {
        // Returns early if a check is already queued, so repeated calls never stack several loops.
        if (handler.hasMessages(1)) {
            PingbackLogger.verbose(TAG, "Auto dump is started");
            return;
        }

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, autoDumpDelay);
        PingbackLogger.verbose(TAG, "Scheduling auto dump ");
    }

    @Override
    public void onPingbackAdded(Pingback pingback) {
        if (!enabled) return;

        // Marks activity even when the pingback is null; only a non-null pingback bumps counter 1
        // under category 0.
        markActive();
        if (pingback != null) {
            sendCounter(0, 1, 1);
        }
        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Adding pingback ", pingback);
        }
    }

    @Override
    public void onSendFailed(List<Pingback> pingbacks) {
        if (!enabled) return;

        markActive();
        String uuids = "0";
        // A null or empty list still counts as activity, but it adds no failure count and logs
        // "0".
        if (pingbacks != null && !pingbacks.isEmpty()) {
            uuids = buildUuidSummary(pingbacks);
            sendCounter(0, 14, 1);
        }
        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Pingback fail ", uuids);
        }
    }

    @Override
    public void onPingbackDiscarded(Pingback pingback, int count) {
        if (!enabled) return;

        // Unlike most callbacks, this one does not mark activity. A pingback that had retried r
        // times adds r to counter 5 before it is counted once as discarded.
        int category = QosTypeResolver.resolve(pingback);
        int r = pingback.getRetryCount();
        if (r > 0) {
            sendCounter(category, 5, r);
            if (PingbackLogger.isEnabled()) {
                PingbackLogger.verbose(TAG, "Update Retry when DISCARD ", pingback.getUuidValue(), " @ ", r);
            }
        }
        sendCounter(category, 7, 1);
        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Discard pingback ", pingback.getUuidValue());
        }
    }

    public void recordDelayedBatch(List<Pingback> sent) {
        if (!enabled) return;

        // Adds one to counter 10 per call, the same counter that recordDelayed uses.
        sendCounter(0, 10, 1);
    }

    @Override
    public void start() {
        if (!enabled) return;

        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Starting");
        }

        markActive();
        // The start request goes to the handler as message 3 after activity is marked, so the
        // auto-dump loop is already scheduled.
        handler.sendMessage(handler.obtainMessage(3));
    }

    private void markActive() {
        lastActiveTime = System.currentTimeMillis();
        // Only the first activity after an idle stop or a cancel schedules the check. Later calls
        // just refresh the timestamp that dumpIfIdle compares against.
        if (autoDumpPending) {
            scheduleAutoDump();
            autoDumpPending = false;
        }
    }

    @Override
    public void onSendSucceeded(List<Pingback> pingbacks) {
        if (!enabled) return;

        markActive();

        String uuids = "0";
        if (pingbacks != null && !pingbacks.isEmpty()) {
            // Counter 13 counts successful batches, so it rises once per call, while counter 4
            // below rises once per pingback in the batch.
            sendCounter(0, 13, 1);

            uuids = buildUuidSummary(pingbacks);
            for (Pingback cb : pingbacks) {
                int category = QosTypeResolver.resolve(cb);
                sendCounter(category, 4, 1);
                // Latency is recorded only when a creation time is set, since a zero or negative
                // value would give a meaningless elapsed time.
                if (cb.getCreateAt() > 0) {
                    recordLatency(cb);
                }

                int r = cb.getRetryCount();
                // Retries are added by their count: a pingback that succeeded after 2 retries adds
                // 2 to counter 5 in its category.
                if (r > 0) {
                    if (PingbackLogger.isEnabled()) {
                        PingbackLogger.verbose(TAG, "Update Retry when succeeded ", cb.getUuidValue(), " @ ", r);
                    }
                    sendCounter(category, 5, r);
                }
            }
        }

        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Pingback succeeded ", uuids);
        }
    }

    private String buildUuidSummary(List<Pingback> pingbacks) {
        // Without logging enabled, only the size is returned, such as "total count - 3", which
        // avoids walking the list.
        if (!PingbackLogger.isEnabled()) return "total count - " + pingbacks.size();

        StringBuilder sb = new StringBuilder(pingbacks.size());
        sb.append(", uuids: [");
        for (Pingback p : pingbacks) {
            sb.append(p.getUuidValue()).append(",");
        }
        // Removes the comma after the last uuid, so [a,b,] becomes [a,b]; callers only pass
        // non-empty lists.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void onPingbackHandling(Pingback pingback, int count) {
        if (!enabled) return;

        markActive();

        // Activity is marked before the null check, so a null pingback still keeps the auto-dump
        // loop alive.
        if (pingback == null) {
            return;
        }

        final int category = QosTypeResolver.resolve(pingback);

        sendCounter(category, 9, 1);
        // Each handled pingback bumps counter 9 and exactly one of counter 3 (delayed) or counter
        // 2 (immediate).
        if (pingback.isDelay()) {
            sendCounter(category, 3, 1);
        } else {
            sendCounter(category, 2, 1);
        }

        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Handling pingback [", count, "]@thread-",
                    Thread.currentThread().getId(), " ", pingback.getUuidValue());
        }
    }

    @Override
    public void onBeforeSend(List<Pingback> pingbacks) {
        if (!enabled) return;

        String uuids = "0";
        // No activity is marked here; each pingback about to be sent adds one to counter 8 in its
        // own category.
        if (pingbacks != null && !pingbacks.isEmpty()) {
            uuids = buildUuidSummary(pingbacks);

            for (Pingback cb : pingbacks) {
                int category = QosTypeResolver.resolve(cb);
                sendCounter(category, 8, 1);
            }
        }
        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Pingback beforeSend ", uuids);
        }
    }

    public void recordLatency(Pingback cb) {
        if (!enabled) return;

        // Elapsed time since creation. A pingback created at 1000 and acknowledged at 2200 gives
        // 1200 ms. sourceLatency carries the same value only for pingbacks with source params, otherwise 0.
        long latency = System.currentTimeMillis() - cb.getCreateAt();
        long sourceLatency = 0L;
        if (SourceChecker.hasSourceParams(cb)) {
            sourceLatency = latency;
        }
        // The latency values travel to the handler thread as message 6.
        handler.sendMessage(handler.obtainMessage(6,
                QosHandler.LatencyMessage.create(latency, sourceLatency)));
    }

    public void recordDelayed(Pingback p) {
        if (!enabled) return;

        sendCounter(0, 10, 1);
    }

    void dumpIfIdle() {
        // With activity at t=0 and a check at t=12000, the gap of 12000 exceeds 10000, so the loop
        // stops until the next activity. A check at t=8000 re-posts message 1 for another 5000 ms.
        if (lastActiveTime != -1 && (System.currentTimeMillis() - lastActiveTime) > autoDumpTimeout) {
            cancelAutoDump();

            autoDumpPending = true;
        } else {
            handler.sendEmptyMessageDelayed(1, autoDumpDelay);
        }
    }

    @Override
    public void onRetry(Pingback pingback, int count) {
        if (!enabled) return;

        // Counts one retry attempt per call in the pingback's category; the count argument is only
        // logged.
        int category = QosTypeResolver.resolve(pingback);
        sendCounter(category, 6, 1);
        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "Retrying ", pingback.getUuidValue(), " @ ", count);
        }
    }

    @Override
    public String getName() {
        return "QosMonitor";
    }

    public void dumpQosData() {
        if (!enabled) return;

        // Without a network, nothing is loaded or deleted, so the stored rows wait for a later
        // dump.
        if (!NetworkInfo2.isNetworkAvailable(ContextHolder.getAppContext())) {
            return;
        }

        // Database work runs on the misc executor, off both the caller's thread and the handler
        // thread.
        PingbackExecutorUtil.executeMisc(new Runnable() {
            @Override
            public void run() {
                QosDbManager dbManager = QosDbManager.getInstance();
                List<QosData> qosList = dbManager.loadQosData();
                if (qosList != null && !qosList.isEmpty()) {
                    // Rows are merged per category: three rows with categories A, A and B give two
                    // entries, with both A rows merged into one.
                    final Map<String, QosData> dataMap = new HashMap<String, QosData>(3);
                    for (QosData data : qosList) {
                        String category = data.category;
                        QosData cData;
                        if (!dataMap.containsKey(category)) {
                            cData = new QosData();
                            cData.category = category;
                            dataMap.put(category, cData);
                        } else {
                            cData = dataMap.get(category);
                        }

                        if (cData != null) {
                            cData.merge(data);
                        }

                        // Each source row is deleted once merged, so the merged total is the only
                        // copy that is re-saved or sent.
                        dbManager.deleteQosData(data);
                    }

                    if (!dataMap.isEmpty()) {
                        // With no pingback context, the merged totals are saved back to the
                        // database so a later dump can send them.
                        if (PingbackGlobal.getPingbackContext() == null) { // no delivery
                            PingbackLogger.warn(TAG, "Qos Data not delivering");
                            for (Map.Entry<String, QosData> en : dataMap.entrySet()) {
                                QosData data = en.getValue();
                                data.finish();
                                dbManager.saveQosData(data);
                            }
                        } else {
                            for (Map.Entry<String, QosData> en : dataMap.entrySet()) {
                                QosData data = en.getValue();
                                data.finish();
                                QosReporter.sendQosStats(data);
                            }
                        }
                    }
                }
            }
        });
    }

    public void recordCounters(int category, int counter, int handling, int delay, int cm) {
        if (!enabled) return;

        // Posts a full set of counter values for one category as message 4.
        handler.sendMessage(
                handler.obtainMessage(4,
                        QosHandler.CounterRecord.create(category, counter, handling, delay, cm)));
    }

    // Posts a counter increment for the given category to the handler thread
    private void sendCounter(int category, int counter, int i) {
        // No enabled check here, so callers check it before calling.
        handler.sendMessage(handler.obtainMessage(2,
                QosHandler.CounterUpdate.create(category, counter, i)));
    }

    public void reportQueueSize(int size) {
        // This method neither checks enabled nor skips marking activity; the size rides in arg1 of
        // message 5.
        markActive();

        handler.sendMessage(handler.obtainMessage(5, size, -1));
    }

    public void setEnabled(boolean enabled) {
        // Turning the monitor off stops new events from being recorded, but messages already
        // queued on the handler still run.
        this.enabled = enabled;
    }

    public void cancelAutoDump() {
        // Setting the pending flag lets the next markActive start a new loop after the queued
        // check is removed.
        autoDumpPending = true;
        handler.removeMessages(1);

        PingbackLogger.verbose(TAG, "Auto dump is canceled");
    }
}
