/*
 * A Toast subclass that hides itself on a manual timer, but only on API 25 devices whose host app
 * targets a higher SDK. At construction it reflects into Toast's private TN object, TN's handler,
 * its handleHide method and its next-view field, and caches the reflective handles statically for
 * later instances. show posts a TimeoutTask to the constructing thread's handler and also
 * schedules the same task on a Timer after the duration. A run that finds the time has elapsed
 * calls cancelImmediately, which drops TN's pending handler messages, invokes handleHide on the
 * main looper and clears the next view. On any other device or target SDK it behaves as a plain
 * Toast.
 */
package com.iqiyi.basepay.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.iqiyi.basepay.log.LogUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 解决android 7.1.1系统Toast不消失修复版
 */
class CompatToast extends Toast {

    /**
     * TN instance read by reflection. It stays null when the workaround is off or the lookup
     * fails, and every workaround path checks it first.
     */
    private Object tnObject;
    private Timer timer;
    /**
     * Elapsed-realtime stamp of the latest show. TimeoutTask measures from a copy of it.
     */
    private long showTimeMillis;
    /**
     * Created in initReflection on the constructing thread's looper; show posts the timeout task
     * to it.
     */
    private Handler mainHandler;
    /**
     * TN's own handler. cancelImmediately removes its messages with what 0.
     */
    private Handler hideHandler;
    /**
     * Hide delay in ms, always 200 ms shorter than 2000 or 3500. It is recomputed from the Toast
     * duration in initReflection and in setDuration.
     */
    private int durationMillis = 1800;

    private int targetSdkVersion; // 宿主App的target sdk

    /**
     * Reflective handles are cached statically and filled lazily, so later instances reuse them
     * without looking them up again.
     */
    private static Class<?> tnClass;
    private static Field tnField;
    private static Field nextViewField;
    private static Method handleHideMethod;
    private static Field handlerField;
    private static Field durationField;

    public CompatToast(Context context) {
        super(context);

        targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        initReflection();
    }

    private static boolean isNougatDevice() {
        return Build.VERSION.SDK_INT ==Build.VERSION_CODES.N_MR1;
    }

    // 只有Android7.1.1(Api 25) target sdk大于25时才使用这个修复
    private boolean useNougatWorkaround() {
        // Example: API 25 with targetSdk 26 gives true; targetSdk 25, or an API 26 device, gives
        // false.
        return isNougatDevice() && targetSdkVersion > Build.VERSION_CODES.N_MR1;
    }

    @Override
    public void cancel() {
        super.cancel();
        // After the normal cancel, also forces the hide through TN when the workaround is active.
        if (useNougatWorkaround() && tnObject != null) {
            cancelImmediately(tnObject);
        }
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
        // Example: LENGTH_LONG gives 3500 - 200 = 3300 ms. Any other value, including LENGTH_SHORT
        // or a custom number, gives 1800 ms.
        int defaultDuration = (duration == LENGTH_LONG) ? 3500 : 2000;
        defaultDuration -=200;// 提前200ms
        durationMillis = defaultDuration;
    }

    @Override
    public void show() {
        // Both scheduling paths share one TimeoutTask. It only hides once duration has passed
        // since showTimeMillis, so the immediate handler post normally finds too little time
        // elapsed and does nothing.
        if (useNougatWorkaround() && tnObject != null) {
            showTimeMillis = SystemClock.elapsedRealtime();
            TimeoutTask task = new TimeoutTask(tnObject, showTimeMillis, durationMillis);

            if (mainHandler != null) {
                mainHandler.post(task);
            }

            // One Timer per toast, created lazily; each show adds another task to it.
            if (timer == null) {
                timer = new Timer();
            }
            // The Timer runs the task on its own background thread. There cancelImmediately
            // removes the hide message and posts handleHide to the main thread.
            timer.schedule(task, durationMillis);
        }

        // The system show runs in every case, after the timeout task is armed.
        super.show();
    }

    private void initReflection() {
        // Skips all reflection outside the API 25, higher-target case, leaving tnObject and
        // hideHandler null.
        if (!useNougatWorkaround()) {
            return;
        }
        // new Handler() binds to the calling thread's looper, so the constructor must run on a
        // thread that has one.
        mainHandler = new Handler();
        try {
            if (tnField == null) {
                tnField = Toast.class.getDeclaredField("mTN");//这个对象就是Toast.TN
                tnField.setAccessible(true);
            }
            tnObject = tnField.get(this);//这个也是通过反射技术拿到的TN对象
            if (durationField == null) {
                durationField = Toast.class.getDeclaredField("mDuration");
                durationField.setAccessible(true);
            }
            // Seeds durationMillis from the duration already stored in the new Toast, before any
            // setDuration call.
            int defaultDuration = (((Integer) durationField.get(this)).intValue() == LENGTH_LONG) ?
                    3500 : 2000;
            defaultDuration -=200;// 提前200ms
            durationMillis = defaultDuration;

            if (tnClass == null) {
                tnClass = Class.forName("android.widget.Toast$TN");//这个就是Toast.TN，这里进行反射
            }
            if (nextViewField == null) {
                nextViewField = tnClass.getDeclaredField("mNextView");
                nextViewField.setAccessible(true);
            }
            if (handleHideMethod == null) {
                handleHideMethod = tnClass.getDeclaredMethod("handleHide");
                handleHideMethod.setAccessible(true);
            }
            if (handlerField == null) {
                handlerField = tnClass.getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            }

            // Each catch below only logs. A failure leaves the later fields null, and the null
            // checks in cancelImmediately then skip those steps.
            hideHandler = (Handler) handlerField.get(tnObject);
        } catch (NoSuchFieldException e) {
            LogUtils2.logException(e);
        } catch (NoSuchMethodException e) {
            LogUtils2.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils2.logException(e);
        } catch (ClassNotFoundException e) {
            LogUtils2.logException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private void cancelImmediately(final Object tn) {
        Log.i("NougatToast", "cancelToastImmediately");
        // 移除隐藏toast的延迟消息
        if (hideHandler != null) {
            hideHandler.removeMessages(0);
        }
        // handleHide 需在主线程执行，非主线程时转到主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-enters this method on the main looper, which clears the handler messages again
            // before hiding.
            new Handler(Looper.getMainLooper()).post(() -> cancelImmediately(tn));
            return;
        }
        try {
            if (handleHideMethod != null) {
                // Invokes TN's handleHide, then sets TN's next-view field to null.
                handleHideMethod.invoke(tn);
            }
            if (nextViewField != null) {
                nextViewField.set(tn, null);
            }
        } catch (IllegalAccessException e) {
            LogUtils2.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils2.logException(e);
        }
    }

    // 手动实现倒计时消失
    private class TimeoutTask extends TimerTask {
        /**
         * Copies of the show-time values, so each task checks against the show that created it
         * even if the fields change later.
         */
        long startTime;
        int duration;
        Object tn;

        TimeoutTask(Object tn, long startTime, int duration) {
            this.tn = tn;
            this.startTime = startTime;
            this.duration = duration;
        }

        @Override
        public void run() {
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            // Example: duration 1800 and a run at 1805 ms of elapsed realtime passes the check, so
            // the hide runs; an earlier run does nothing.
            if (elapsedTime >= duration) {
                if (tn != null) {
                    Log.i("NougatToast", "timeout trigger, elapsedTime=" + elapsedTime);
                    // The Timer path runs here off the main thread, so cancelImmediately reposts
                    // itself to the main looper.
                    cancelImmediately(tn);
                }
            }
        }
    }
}
