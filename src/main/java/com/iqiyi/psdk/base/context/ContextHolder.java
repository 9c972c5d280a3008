/*
 * Keeps one process-wide application Context in a static field. init stores the application
 * context of a given Context. getContext falls back, while the field is still null, to calling the
 * platform's ActivityThread through reflection. Reflection failures are reported and leave the
 * field null, so getContext can return null. getAppKey and getDeviceId do not use the field; they
 * pass QyContext's own app context to QyContext.
 */
package com.iqiyi.psdk.base.context;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.velreren.context.QyContext;

public class ContextHolder {
    /**
     * Written by init without locking and by fetchSystemContext under the class lock; stays null
     * until one of them succeeds.
     */
    private static Context appContext;

    public static Context getContext() {
        // Each call that finds the field still null tries the reflective lookup again, so repeated
        // failures cost one reflection attempt per call.
        if (appContext == null) {
            fetchSystemContext();
        }

        return appContext;
    }

    public static String getAppKey() {
        return QyContext.getAppKey(QyContext.getAppContext());
    }

    public static String getDeviceId() {
        return QyContext.getDeviceId(QyContext.getAppContext());
    }

    // 通过反射 ActivityThread 获取 Application
    private static synchronized Context fetchSystemContext() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentThreadMethod.setAccessible(true);
            // currentActivityThread is static, hence the null receiver; getApplication is then
            // called on the instance it returns.
            Object activityThread = currentThreadMethod.invoke((Object) null);
            Method getApplicationMethod = activityThreadClass.getDeclaredMethod("getApplication");
            getApplicationMethod.setAccessible(true);
            Application app = (Application) getApplicationMethod.invoke(activityThread);
            // A null Application leaves the cached field untouched, and null is returned to the
            // caller.
            if (app != null) {
                PassportLog.log("QyContext", "getSystemContext() success from ActivityThread");
                appContext = app;
            }
            return app;
        } catch (ClassNotFoundException e) {
            ErrorReporter.report(e);
        } catch (NoSuchMethodException e) {
            ErrorReporter.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter.report(e);
        } catch (InvocationTargetException e) {
            ErrorReporter.report(e);
        }
        // Reached only after one of the reflection exceptions above has been reported.
        return null;
    }

    /**
     * The application context is stored in preference to the given one, and the given context is
     * kept if getApplicationContext returns null.
     */
    public static void init(final Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                applicationContext = context;
            }
            appContext = applicationContext;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    fetchSystemContext();
                }
            });
        } else {
            fetchSystemContext();
        }
    }
}
