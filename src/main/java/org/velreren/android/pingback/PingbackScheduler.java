/*
 * Keeps a sorted-as-maintained list of wall-clock send target times and keeps one pending alarm
 * message aimed at the earliest useful one, all on a background HandlerThread. addTargetTime
 * merges a new time into the first or last entry when it lies within TIME_DEVIATION_SLICE after
 * it, instead of growing the list. dispatchDueTimes drops times that have passed and re-arms for
 * the next one. ScheduleHandler turns messages into manager calls only while the network is
 * available: alarm messages go to PingbackManagerImpl.scheduleAt, and retry and send-later
 * messages go to resumeSending.
 */
package org.velreren.android.pingback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;

/**
 * Pingback execute scheduler, control when to send and how to retry
 */
@SuppressWarnings("WeakerAccess")
class PingbackScheduler {

    /**
     * Window in milliseconds used to merge or ignore target times close to the first or last
     * queued time.
     */
    private static final long TIME_DEVIATION_SLICE = 5000;

    /**
     * Target times in wall-clock milliseconds; it is only touched from the synchronized methods,
     * which rely on it being ascending.
     */
    private LinkedList<Long> targetTimes = new LinkedList<>();
    private Handler handler;

    PingbackScheduler() {
        HandlerThread handlerThread = new HandlerThread("pb-delay-handler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new ScheduleHandler(handlerThread.getLooper());
    }

    /**
     * Converts a wall-clock time to the handler's uptime base: a timestamp 5000 ms ahead is posted
     * at uptimeMillis() + 5000. A past timestamp gives a negative delay, so the message is
     * delivered as soon as possible.
     */
    private void scheduleAlarm(long timestamp) {
        long delay = timestamp - System.currentTimeMillis();
        if (PingbackLogger.isDebugEnabled()) {
            PingbackLogger.verbose("PingbackManager.ScheduleManager", "Schedule next alarm: ", timestamp, "(", delay, ")");
        }
        handler.sendMessageAtTime(handler.obtainMessage(1, timestamp), SystemClock.uptimeMillis() + delay);
    }

    /**
     * Removes every pending alarm message, leaving at most the one scheduled next.
     */
    private void cancelAlarms() {
        if (PingbackLogger.isDebugEnabled()) {
            PingbackLogger.verbose("PingbackManager.ScheduleManager", "Removing previous messages...");
        }
        handler.removeMessages(1);
    }

    /**
     * Drops entries due within 500 ms and returns the first later one. With the clock at 10000,
     * [9000, 10400, 15000] yields 15000. [9000] becomes empty and yields 12500 (the 500 ms lead
     * plus 2000). An empty list yields 0, which callers treat as no alarm.
     */
    private long nextTargetTime() {
        long now = System.currentTimeMillis() + 500L;


        while(!targetTimes.isEmpty()) {
            long nextTargetTime = targetTimes.getFirst();
            if(nextTargetTime > now) {
                return nextTargetTime;
            }

            targetTimes.removeFirst();
            if(targetTimes.isEmpty()) {
                return now + 2000L;
            }
        }

        return 0L;
    }

    /**
     * Add a new target time into target time list
     * @param timeMillis the target time
     */
    public synchronized void addTargetTime(long timeMillis) {
        long newTargetTime;
        // An empty list takes the time as its head and schedules an alarm for it.
        if (targetTimes.isEmpty()) {
            targetTimes.addFirst(timeMillis);
            newTargetTime = timeMillis;
        } else {
            long targetTimeMillis = targetTimes.getFirst();
            long margin = targetTimeMillis + TIME_DEVIATION_SLICE;
            long cutOff = targetTimeMillis - TIME_DEVIATION_SLICE;
            // With head 10000: 4000 (below 5000) becomes the new head and is scheduled; 13000
            // (within 15000) replaces the head; 20000 goes to the tail logic; 7000 to 10000 are
            // ignored.
            if (timeMillis < cutOff) {
                //newTarget earlier than mTargetTimeList, then treat as a new target time.
                targetTimes.addFirst(timeMillis);
                newTargetTime = timeMillis;
            } else if (timeMillis > targetTimeMillis) {
                //newTarget later than first target time, check if we need to adjust it's timestamp
                if (timeMillis <= margin) {
                    //swap with first target time
                    targetTimes.removeFirst();
                    targetTimes.addFirst(timeMillis);
                    newTargetTime = timeMillis;
                } else {
                    // With only the head present, a far-later time is simply appended, which keeps
                    // the order.
                    if (targetTimes.size() == 1) {
                        targetTimes.addLast(timeMillis);
                    } else {
                        // Non first target time, check if we just need to adjust the timestamp to avoid subtle differences
                        targetTimeMillis = targetTimes.getLast();
                        // The tail is checked the same way. With list [10000, 30000]: 22000 is
                        // appended and the list re-sorted; 33000 replaces 30000; 40000 is
                        // appended; 27000 to 30000 are ignored.
                        margin = targetTimeMillis + TIME_DEVIATION_SLICE;
                        cutOff = targetTimeMillis - TIME_DEVIATION_SLICE;
                        if (timeMillis < cutOff) {
                            targetTimes.addLast(timeMillis);
                            Collections.sort(targetTimes);
                        } else if (timeMillis > targetTimeMillis) {
                            if (timeMillis <= margin) {
                                //swap with last target time
                                targetTimes.removeLast();
                                targetTimes.addLast(timeMillis);
                            } else {
                                targetTimes.addLast(timeMillis);
                                //Finally resort the target time
                                Collections.sort(targetTimes);
                            }
                        }
                    }
                    // Tail changes never move the alarm directly; -1 sends control to the
                    // nextTargetTime path below.
                    newTargetTime = -1L;
                }
            } else {
                newTargetTime = -1L;
            }
        }

        // Any positive new head cancels the old alarm and schedules the new one.
        if (newTargetTime > 0) {
            if (PingbackLogger.isDebugEnabled()) {
                PingbackLogger.verbose("PingbackManager.ScheduleManager", "New targetTime added.");
            }
            cancelAlarms();
            scheduleAlarm(newTargetTime);
        } else {
            if (PingbackLogger.isDebugEnabled()) {
                PingbackLogger.verbose("PingbackManager.ScheduleManager", "No need to update alarm.");
            }
            // Even when nothing changed, the alarm is re-aimed at the first still-future time,
            // which also prunes passed entries; a result of 0 leaves no alarm pending.
            newTargetTime = nextTargetTime();
            if (newTargetTime > 0) {
                cancelAlarms();
                scheduleAlarm(newTargetTime);
            }
        }

        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose("PingbackManager.ScheduleManager", "[AFTER ADD] Current mTargetTimeList: ", String.valueOf(targetTimes));
        }
    }

    /**
     * Set next alarm to the first unfinished target time.
     */
    synchronized void dispatchDueTimes(long dueTimeMillis) {
        // Cancelling first means an empty list also leaves no alarm pending.
        cancelAlarms();

        if (targetTimes.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        long fromTime;
        // Everything up to the later of now and the due time counts as done. With [1000, 6000,
        // 12000], now 5000 and due 7000, 1000 and 6000 are removed and 12000 is scheduled.
        if (dueTimeMillis < now) {
            fromTime = now;
        } else {
            fromTime = dueTimeMillis;
        }
        long targetTime;
        Iterator<Long> iterator = targetTimes.iterator();
        while (iterator.hasNext()) {
            targetTime = iterator.next();
            if (targetTime > fromTime) {
                scheduleAlarm(targetTime);
                break;
            } else {
                iterator.remove();
            }
        }

        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose("PingbackManager.ScheduleManager", "Current queued timestamp: ", String.valueOf(targetTimes));
        }
    }

    public void scheduleSendLater() {
        // Removing any pending message of the same kind first keeps at most one send-later message
        // queued, and each call pushes it back by the configured delay.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, PingbackConfig.getScheduleDelay());
    }

    public void scheduleRetryLater() {
        // Same debounce as scheduleSendLater, for retry messages.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, PingbackConfig.getScheduleDelay());
    }

    /**
     * Only delayed pingbacks count; the latest of their target times is used as the due time, so
     * all queued target times up to it are dropped. Without delayed pingbacks, the alarm is left
     * alone.
     */
    void updateAlarmFromList(List<Pingback> list) {
        long maxTargetTime = 0L;
        for (Pingback pingback : list) {
            if (!pingback.isDelay()) {
                continue;
            }
            if (pingback.getSendTargetTimeMillis() > maxTargetTime) {
                maxTargetTime = pingback.getSendTargetTimeMillis();
            }
        }
        if (maxTargetTime > 0) {
            PingbackLogger.verbose("PingbackManager.ScheduleManager", "Update alarm to match the max targetTime: ", maxTargetTime);
            dispatchDueTimes(maxTargetTime);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Runs on the scheduler's HandlerThread. Message 1 carries a target timestamp from
     * scheduleAlarm; messages 2 and 3 carry nothing.
     */
    private static final class ScheduleHandler extends Handler {
        private ScheduleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleTargetTime(msg);
                    break;

                case 2:
                    retryIfOnline();
                    break;

                case 3:
                    checkIfOnline();
                    break;
            }
        }

        /**
         * Offline, the message is dropped and nothing reschedules it here.
         */
        private void retryIfOnline() {
            if (!NetworkInfo2.isNetworkAvailable(ContextHolder.getAppContext())) {
                return;
            }
            PingbackManagerImpl pm = getManager();
            if (pm != null) {
                pm.resumeSending();
            }
        }

        private void checkIfOnline() {
            if (!NetworkInfo2.isNetworkAvailable(ContextHolder.getAppContext())) {
                return;
            }
            PingbackManagerImpl pm = getManager();
            if (pm != null) {
                pm.resumeSending();
            }
        }

        private void handleTargetTime(Message msg) {
            if (!NetworkInfo2.isNetworkAvailable(ContextHolder.getAppContext())) {
                return;
            }
            // The object is the boxed timestamp posted by scheduleAlarm; a missing one falls back
            // to the current time.
            Long toTime = (Long) msg.obj;
            if (toTime == null) {
                toTime = System.currentTimeMillis();
            }
            PingbackManagerImpl pm = getManager();
            if (pm != null) {
                pm.scheduleAt(toTime);
            }
        }

        /**
         * The handler acts only when the global manager is a PingbackManagerImpl; for any other
         * implementation, messages are ignored.
         */
        private PingbackManagerImpl getManager() {
            PingbackManager pm = PingbackGlobal.getManager();
            if (pm instanceof PingbackManagerImpl) {
                return (PingbackManagerImpl) pm;
            }
            return null;
        }


    }
}
