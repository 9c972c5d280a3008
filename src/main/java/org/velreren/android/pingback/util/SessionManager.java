/*
 * Keeps one session record per app (a device key, a creation time, a sequence number and the time
 * that number last changed) and shares it across processes. Every public getter first calls
 * ensureSession, which in the main process creates the record and publishes it through
 * GlobalVariableHelper. In other processes it instead fetches the published record and registers a
 * ContentObserver that re-reads it on each change. Only the main process advances the sequence, on
 * each resume, when the pause gap or the time since the last sequence change exceeds its
 * configured limit.
 */
package org.velreren.android.pingback.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.global.GlobalVariableHelper;
import org.velreren.android.pingback.internal.global.GlobalVariableProvider;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;
import org.velreren.android.pingback.internal.utils.PackageUtils;

/**
 * 会话管理类。会话数据（de、citime、session_seq、sid_update_time）在主进程中生成并通知其他进程，
 * 其他进程从全局变量中读取，并通过 ContentObserver 监听更新。
 * <p>
 * 从后台返回时停留时间超过阈值，或距会话创建时间超过阈值时，session_seq 递增。
 */
public class SessionManager {
    /**
     * Kept when already non-empty, so the main process only generates a random id if none is held.
     */
    private static String deviceKey = "";

    private static int sessionSeq;
    /**
     * -1 until a session is created or restored.
     */
    private static long createTime = -1L;
    private static long sidUpdateTime = -1L;
    /**
     * 0 means no pause has been recorded yet, which disables the pause-gap rule in
     * checkSessionTimeout.
     */
    private static long lastPauseTime = 0;
    private static long lastResumeTime = 0;

    private static ContentObserver sessionObserver;

    /**
     * Non-null marks the session as initialised; volatile so the double-checked locking below sees
     * the write from another thread.
     */
    private static volatile Object sessionToken;

    private SessionManager() {

    }

    static long getCreateTime() {
        ensureSession();
        return createTime;
    }

    public static String getDeviceKey() {
        ensureSession();
        // restoreSession can store null when the fetched bundle lacks "de", so callers get ""
        // instead.
        return deviceKey == null ? "" : deviceKey;
    }

    public static void recordPauseTime() {
        lastPauseTime = System.currentTimeMillis();
    }

    public static void recordResumeTime() {
        lastResumeTime = System.currentTimeMillis();
        // Resume is the only point where the sequence may advance, so pause and resume must be
        // recorded in order.
        checkSessionTimeout();
    }

    public static Bundle getSessionBundle() {
        ensureSession();
        Bundle bundle = new Bundle();
        bundle.putString("de", deviceKey);
        bundle.putLong("citime", createTime);
        bundle.putInt("session_seq", sessionSeq);
        bundle.putLong("sid_update_time", sidUpdateTime);
        return bundle;
    }

    /**
     * Returns early without setting sessionToken when no app context exists yet, so the fields
     * keep their defaults and the next call tries again.
     */
    private static void ensureSession() {
        if (sessionToken != null) {
            return;
        }

        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return;
        }
        if (PackageUtils.isMainProcess(context)) {
            boolean notify = false;
            // The second check inside the lock stops two threads from each creating a session and
            // overwriting each other's values.
            if (sessionToken == null) { //check first
                synchronized (SessionManager.class) {
                    if (sessionToken == null) { //check second
                        if (TextUtils.isEmpty(deviceKey)) {
                            deviceKey = DeviceInfo.generateRandomId();
                        }
                        createTime = System.currentTimeMillis();
                        sessionSeq = 0;
                        sidUpdateTime = createTime;
                        sessionToken = new Object();
                        notify = true;
                    }
                }
            }
            // Notification runs outside the lock and only for the thread that actually created the
            // session.
            if (notify) {
                GlobalVariableHelper.notifySessionUpdate(context);
            }
            PingbackLogger.info(
                    "PingbackManager.SessionManager",
                    "Generated new session data, de: ", deviceKey,
                    ", citime: ", createTime,
                    ", session seq: ", sessionSeq
            );
        } else {
            // Registered before the first fetch so changes published after that fetch are still
            // delivered.
            registerSessionObserver(context);
            if (sessionToken == null) {
                synchronized (SessionManager.class) {
                    if (sessionToken == null) {
                        Bundle bundle = GlobalVariableHelper.fetchVariables(context);
                        restoreSession(bundle);
                        sessionToken = new Object();
                    }
                }
            }
        }
    }

    private static void buildSessionKey() {
        String sessionKey = deviceKey + "." + sessionSeq;
    }

    /**
     * With sessionSeq 3, "abc" becomes "abc.3".
     */
    static String appendSessionSeq(String key) {
        ensureSession();
        return key + "." + sessionSeq;
    }

    private static void restoreSession(Bundle bundle) {
        if (bundle != null) {
            // Bundle getters give null, 0 or 0L for missing keys, so an empty bundle resets every
            // field.
            deviceKey = bundle.getString("de");
            createTime = bundle.getLong("citime");
            sessionSeq = bundle.getInt("session_seq");
            sidUpdateTime = bundle.getLong("sid_update_time");
            buildSessionKey();
        }
    }

    private static void checkSessionTimeout() {
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return;
        }
        if (!PackageUtils.isMainProcess(context)) {
            return;
        }
        boolean timeout = false;
        // Example: pause at 1000 ms and resume at 40000 ms give a 39000 ms gap, which counts as a
        // timeout if getSessionTimeout returns 30000.
        if (lastPauseTime > 0) {
            timeout = lastResumeTime - lastPauseTime > PingbackConfig.getSessionTimeout();
        }
        // sidUpdateTime changes on create, restore or increment, so the duration is measured from
        // the latest of these.
        if (timeout || System.currentTimeMillis() - sidUpdateTime > PingbackConfig.getSessionMaxDuration()) {
            sessionSeq++;
            sidUpdateTime = System.currentTimeMillis();
            buildSessionKey();
            // Other processes pick up the new sequence through their ContentObserver.
            GlobalVariableHelper.notifySessionUpdate(context);
        }
    }

    private static void registerSessionObserver(final Context context) {
        // The main process owns the data and never observes it.
        if (sessionObserver != null || PackageUtils.isMainProcess(context)) {
            return;
        }

        synchronized (DeviceInfo.class) {
            if (sessionObserver != null) {
                return;
            }
            // The Handler on the main looper makes onChange run on the main thread.
            sessionObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    // The one-argument callback forwards so both callback forms re-read the shared
                    // record.
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Bundle bundle = GlobalVariableHelper.fetchVariables(context);
                    restoreSession(bundle);
                }
            };
            try {
                context.getContentResolver().registerContentObserver(
                        GlobalVariableProvider.getContentUri(context), false, sessionObserver);
            } catch (SecurityException e) {
                CrashReporter.report("PingbackManager.SessionManager", e);
                PingbackLogger.error("PingbackManager.SessionManager", e);
            }
        }
    }
}
