/*
 * Tracks whether the app as a whole is in the foreground or background across its processes, and
 * announces each change by broadcast and to registered listeners. Activity lifecycle callbacks
 * keep a per-process count of started activities. On a first start, a resume or a last stop, they
 * post a record (process name, count, activity name, flag 1 start, 2 resume, 4 stop) through
 * ContextHelper. The main process applies each record itself in updateProcessActivity, while other
 * processes send it through a ContentResolver update. updateProcessActivity sums all processes'
 * counts: a rise from zero on a start record stores a pending reason that a later resume record
 * dispatches as foreground, and a drop to zero dispatches background. Screen and home-key events
 * from the receiver choose the reason and suppress dispatch while the screen stays off or locked.
 */
package org.velreren.context.monitor;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.context.QyContext;
import org.velreren.context.error.ErrorReporter;
import org.velreren.context.executor.ContextHelper;
import org.velreren.context.provider.QyContextProvider;

public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts started-but-not-stopped activities of this process only; onActivityStarted raises it
     * and onActivityStopped lowers it, never below zero.
     */
    private volatile AtomicInteger activityCount = new AtomicInteger(0);

    /**
     * Set by a home-key or gesture close-system-dialogs event, read when the total drops to zero
     * to name the background reason, and cleared by any start or any record that raises or keeps
     * the total above zero.
     */
    private boolean homeKeyPressed = false;

    private static final String TAG = "AppStatusMonitor";

    /**
     * Non-null between a start record that lifted the total from zero and the resume record that
     * dispatches foreground; it carries the reason chosen at the start.
     */
    private PendingForeground pendingForeground = null;

    static class PendingForeground {
        String reason;
    }

    /**
     * Captured lazily from the first record's application context, falling back to the given
     * context; broadcasts and screen-state reads use it.
     */
    private Context context;

    /**
     * Holds the latest activity count reported by each process, keyed by process name; a new
     * report from the same process replaces its value, and the sum decides app-wide foreground.
     */
    private volatile ConcurrentHashMap<String, Integer> processActivityCounts = new ConcurrentHashMap<>();

    private String processName;

    /**
     * Iterated on the main thread at each dispatch; a copy-on-write list iterates over a snapshot,
     * so concurrent adds or removes don't disturb a running dispatch.
     */
    private CopyOnWriteArrayList<AppStatusListener> listeners = new CopyOnWriteArrayList<>();

    public interface AppStatusListener {
        /**
         * called when app enter background mode
         *
         * @param reason desc of the reason
         */
        void onEnterBackground(String reason);

        /**
         * called when app enter foreground mode
         *
         * @param reason desc of the reason
         * @param name activity name which app enter foreground mode
         */
        void onEnterForeground(String reason, String name);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // state of the screen and the keyguard
    enum SCREEN_STATE {
        SCREEN_OFF("screen off"),
        SCREEN_ON_LOCKED("screen on locked"),
        SCREEN_ON_UNLOCK("screen on unlocked");

        String desp;

        SCREEN_STATE(String desp) {
            this.desp = desp;
        }

        @Override
        public String toString() {
            return desp;
        }
    }

    /**
     * Holds the screen state read at the latest record or screen event.
     */
    private SCREEN_STATE screenState;

    /**
     * Holds the screen state as of the last dispatch or suppressed dispatch; null until then,
     * which isScreenOffOrLocked treats as not off or locked.
     */
    private SCREEN_STATE lastScreenState;


    /**
     * When true, the receiver handles intents on the thread that delivers them instead of handing
     * them to ContextHelper.
     */
    public static boolean handleEventsDirectly = false;

    /**
     * Lazy holder: the instance is built the first time getInstance touches this class, and class
     * initialization makes that construction happen once across threads.
     */
    private static class InstanceHolder {
        private final static AppStatusMonitor instance = new AppStatusMonitor();
    }

    public static AppStatusMonitor getInstance() {
        return InstanceHolder.instance;
    }


    AppStatusMonitor() {
    }

    /**
     * True only when both the last and the current state are off or locked. For example, last
     * SCREEN_OFF with current SCREEN_ON_LOCKED gives true, and a null last state gives false.
     */
    private boolean isScreenOffOrLocked() {
        return (lastScreenState == SCREEN_STATE.SCREEN_OFF || lastScreenState == SCREEN_STATE.SCREEN_ON_LOCKED)
                && (screenState == SCREEN_STATE.SCREEN_OFF || screenState == SCREEN_STATE.SCREEN_ON_LOCKED);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        DebugLog.log(TAG, "activity onCreated(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        DebugLog.log(TAG, "activity onActivityDestroyed(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        DebugLog.log(TAG, "activity onPaused(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reads the count without changing it. The main process reports every resume, while
        // another process reports a resume only while at most two activities are started there.
        int cnt = activityCount.get();
        if (QyContext.isMainProcess(activity)) {
            postActivityState(activity, 2);
        } else {
            if (cnt <= 2) {
                postActivityState(activity, 2);
            }
        }
        DebugLog.log(TAG, "activity onResumed(): " + activity.getClass().getName() + ", resume count=" + cnt);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        DebugLog.log(TAG, "activity onActivitySaveInstanceState(): " + activity.getClass().getName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        int cnt;
        // Only the start that lifts this process from zero to one posts a start record; later
        // starts just bump the count.
        if (activityCount.get() == 0) {
            cnt = activityCount.addAndGet(1);
            postActivityState(activity, 1);
        } else {
            cnt = activityCount.addAndGet(1);
        }
        homeKeyPressed = false;
        DebugLog.log(TAG, "activity onStarted(): " + activity.getClass().getName() + ", count=" + cnt);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        int cnt = activityCount.get();
        // A stop with no counted start would make the count negative, so it is logged and the
        // count stays at zero. Only the stop that reaches zero posts a stop record.
        if (cnt == 0) {
            DebugLog.error(TAG, "activity onStopped(): activity cnt already zero");
        } else {
            cnt = activityCount.decrementAndGet();
            if (cnt == 0) {
                postActivityState(activity, 4);
            }
        }
        DebugLog.log(TAG, "activity onStopped(): " + activity.getClass().getName() + ", count=" + cnt);
    }

    /**
     * Runs the sync through ContextHelper rather than inline in the lifecycle callback; activity
     * and flag are captured as finals for the runnable.
     */
    private void postActivityState(final Activity activity, final int activityState) {
        ContextHelper.execute(new Runnable() {
            @Override
            public void run() {
                syncActivityInfo(activity, activityState);
            }
        }, "AppStatusMonitor-syncActivityInfo");

    }

    /**
     * Catches runtime failures from sendBroadcast and prints them, so the listener dispatch that
     * follows still runs. The context must already be set.
     */
    private void sendBroadcastSafely(Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums every process's last reported count; an empty map gives 0.
     */
    private int totalActivityCount() {
        int cnt = 0;
        for (Map.Entry<String, Integer> entry : processActivityCounts.entrySet()) {
            cnt += entry.getValue();
        }
        return cnt;
    }


    /**
     * Synchronized so the before sum, the map write and the after sum act as one step for
     * concurrent records. The values must hold activity_cnt and activity_flag, since unboxing a
     * missing Integer throws NullPointerException. Example: process A has reported 1 and B now
     * reports 2, so the total goes from 1 to 3; that is neither from nor to zero, so only the last
     * branch runs.
     */
    public synchronized void updateProcessActivity(Context ctx, ContentValues contentValues) {
        String cplaypeProcess = contentValues.getAsString("process");
        int activityCnt = contentValues.getAsInteger("activity_cnt");
        String activityName = contentValues.getAsString("activity_name");
        int activityFlag = contentValues.getAsInteger("activity_flag");
        DebugLog.debug(TAG, "updateProcessActivity called");
        int lastActCnt = totalActivityCount();
        processActivityCounts.put(cplaypeProcess, activityCnt);
        int curActCnt = totalActivityCount();
        if (context == null) {
            Context application = ctx.getApplicationContext();
            context = (application != null) ? application : ctx;
        }
        // Re-reads the screen on every record, so the checks below use the state at this moment
        // and not only the last screen event.
        screenState = getScreenState(context);
        String reason = "unknown reason";
        // Foreground path, e.g. a start record with count 1 while every process was at 0. A last
        // state of off or locked with the screen now unlocked names the reason as unlocking.
        if (lastActCnt == 0 && curActCnt > lastActCnt) {
            // enter foreground
            homeKeyPressed = false;
            if ((lastScreenState == SCREEN_STATE.SCREEN_OFF || lastScreenState == SCREEN_STATE.SCREEN_ON_LOCKED)
                    && screenState == SCREEN_STATE.SCREEN_ON_UNLOCK) {
                reason = "screen on, user unlock the screen";
            }
            if (!isScreenOffOrLocked()) {
                onActivityEvent(reason, activityName, activityFlag);
            } else {
                // Suppressed: dropping the pending reason keeps a later resume from dispatching
                // it, and syncing lastScreenState gives the next comparison a fresh baseline.
                pendingForeground = null;
                lastScreenState = screenState;
                DebugLog.error(TAG, "always screen off, illegal state, do not dispatchEnterForeground");
            }
        } else if (curActCnt == 0 && curActCnt < lastActCnt) {
            // enter background
            if (homeKeyPressed) {
                // Background path when the total falls to zero: a home press takes priority over
                // the lock-screen reason.
                reason = "home key pressed by user";
            } else if (lastScreenState == SCREEN_STATE.SCREEN_ON_UNLOCK && (screenState == SCREEN_STATE.SCREEN_OFF
                    || screenState == SCREEN_STATE.SCREEN_ON_LOCKED)) {
                reason = "screen off, user lock the screen";
            }
            if (!isScreenOffOrLocked()) {
                dispatchEnterBackground(reason);
            } else {
                // Suppressed like the foreground case, but there is no pending state to clear, and
                // homeKeyPressed stays set.
                lastScreenState = screenState;
                DebugLog.error(TAG, "always screen off, illegal state, do not dispatchEnterBackground");
            }
        } else if (curActCnt > 0) {
            // Neither transition. Example: a start record took the total from 0 to 1 and set the
            // pending reason; the resume record with count 1 keeps the total at 1, lands here and
            // completes the foreground dispatch.
            if (shouldDispatchForeground(activityFlag)) {
                onActivityEvent(pendingForeground.reason, activityName, activityFlag);
            }
            homeKeyPressed = false;
        }
    }

    private boolean shouldDispatchForeground(int activityFlag) {
        // Needs all three: a pending reason, a resume flag of 2 and the screen unlocked right now.
        return pendingForeground != null && ((activityFlag == 2) && screenState == SCREEN_STATE.SCREEN_ON_UNLOCK);
    }

    private void syncActivityInfo(Activity activity, int activityFlag) {
        // Reads the count when the task runs, not when it was posted, so several queued tasks can
        // report the same value.
        int cnt = activityCount.get();
        if (context == null) {
            Context application = activity.getApplicationContext();
            context = (application != null) ? application : activity;
        }
        // Looks up the process name once and caches it for later records.
        if (processName == null) {
            processName = QyContext.getCurrentProcessName(context);
        }
        final ContentResolver contentResolver = context.getContentResolver();
        Uri uri = QyContextProvider.buildUri(context, "appstatus");
        ContentValues values = new ContentValues();
        values.put("process", processName);
        values.put("activity_cnt", cnt);
        values.put("activity_name", activity.getClass().getName());
        values.put("activity_flag", activityFlag);
        // An IllegalArgumentException from the provider update is dropped, so that record is lost
        // for this process.
        if (QyContext.isMainProcess(activity)) {
            updateProcessActivity(activity, values);
        } else {
            try {
                contentResolver.update(uri, values, null, null);
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Listeners always run on the main thread; from other threads they are posted to the
        // main queue in order.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void onActivityEvent(final String reason, final String activityName, int activityFlag) {
        // Flag 1 only stores the reason; nothing is dispatched until a resume record with flag 2
        // finds it.
        if (activityFlag == 1) {
            pendingForeground = new PendingForeground();
            pendingForeground.reason = reason;
        } else {
            if (pendingForeground != null && activityFlag == 2) {
                DebugLog.info(TAG, "dispatchEnterForeground reason=" + reason + ", homekey: " + homeKeyPressed
                        + ", screen state: " + screenState + ", activityName: " + activityName);
                Intent intent = new Intent("org.velreren.video.action.ENTER_FOREGROUND");
                intent.putExtra("reason", reason);
                // The broadcast goes out before the listeners run. From a worker thread the
                // listeners are only queued to the main thread, so broadcast receivers may see the
                // event first.
                sendBroadcastSafely(intent);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (AppStatusListener listener : listeners) {
                            // Each listener runs in its own try, so one throwing listener doesn't
                            // stop the rest.
                            try {
                                if (listener != null) {
                                    listener.onEnterForeground(reason, activityName);
                                }
                            } catch (Exception e) {
                                ExceptionUtils.logException(e);
                            }
                        }
                    }
                });
                // Clearing the pending reason stops later resumes from dispatching foreground
                // again; the re-read screen state becomes the baseline for the next transition.
                pendingForeground = null;
                lastScreenState = getScreenState(context);
            } else {
                DebugLog.debug(TAG, "no pending result or not in resume");
            }
        }
    }

    private void dispatchEnterBackground(final String reason) {
        DebugLog.info(TAG, "dispatchEnterBackground reason=" + reason + ", homekey: " + homeKeyPressed + ", screen state: "
                + screenState);
        Intent intent = new Intent("org.velreren.video.action.ENTER_BACKGROUND");
        intent.putExtra("reason", reason);
        sendBroadcastSafely(intent);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (AppStatusListener listener : listeners) {
                    try {
                        if (listener != null) {
                            listener.onEnterBackground(reason);
                        }
                    } catch (Exception e) {
                        ExceptionUtils.logException(e);
                    }
                }
            }
        });
        // Records the screen state at this dispatch as the baseline that the next foreground check
        // compares against.
        lastScreenState = getScreenState(context);
    }

    private SCREEN_STATE getScreenState(Context context) {
        // A missing PowerManager, or a call that throws, counts as screen on.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean pmScreenOn = true;
        if (pm != null) {
            try {
                // Uses isInteractive on API levels above KITKAT and isScreenOn on older ones.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    pmScreenOn = pm.isInteractive();
                } else {
                    pmScreenOn = pm.isScreenOn();
                }
            } catch (RuntimeException e) {
                ErrorReporter.report(e);
                pmScreenOn = true;
            }
        }

        if (pmScreenOn) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // With the screen on, keyguard restricted input mode means locked; a missing
            // KeyguardManager counts as unlocked.
            return keyguardManager != null ? (keyguardManager.inKeyguardRestrictedInputMode() ? SCREEN_STATE.SCREEN_ON_LOCKED : SCREEN_STATE.SCREEN_ON_UNLOCK) : SCREEN_STATE.SCREEN_ON_UNLOCK;
        } else {
            return SCREEN_STATE.SCREEN_OFF;
        }
    }

    public class ScreenOrHomeKeyReceiver extends BroadcastReceiver {
        AppStatusMonitor monitor;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Reads the static switch per event: handle inline on the receiver's thread, or queue
            // through ContextHelper.
            if (handleEventsDirectly) {
                monitor.handleScreenEvent(intent);
            } else {
                ContextHelper.execute(new Runnable() {
                    @Override
                    public void run() {
                        monitor.handleScreenEvent(intent);
                    }
                }, "AppStatusMonitor-handleScreenEvent");
            }
        }
    }

    private void handleScreenEvent(Intent intent) {
        String action = intent.getAction();
        // A close-system-dialogs intent with reason homekey or fs_gesture only marks the press;
        // the background path reads the mark later.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason) || "fs_gesture".equals(reason)) {
                // home key was pressed
                DebugLog.info(TAG, "Home key is pressed");
                homeKeyPressed = true;
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // screen off
            DebugLog.info(TAG, "action screen off");
            // Screen off, screen on and user present all re-read the real state instead of
            // inferring it from the action, e.g. screen on with the keyguard still up gives
            // SCREEN_ON_LOCKED.
            screenState = getScreenState(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // screen on
            DebugLog.info(TAG, "action screen on");
            screenState = getScreenState(context);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // check if user unlock screen
            DebugLog.info(TAG, "action user present");
            screenState = getScreenState(context);
        }
    }
}
