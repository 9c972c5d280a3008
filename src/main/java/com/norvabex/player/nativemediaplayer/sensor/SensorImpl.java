/*
 * Wraps a head tracker reached only by reflection. The constructor creates it once through the
 * named class's static createFromContext(Context). Every other method calls the tracker's method
 * of the same name. If construction fails, the tracker stays null: start and stop return false and
 * the other calls do nothing. A failing call is logged at debug level instead of being thrown.
 */
package com.norvabex.player.nativemediaplayer.sensor;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Drives the head tracker class named at construction (created through its static
 * createFromContext(Context)). When that class is not in the app, tracking cannot start.
 */
public class SensorImpl {

    private static final String TAG = "CLog";

    private Object tracker;

    public SensorImpl(Context context, String trackerClassName) {
        try {
            Class<?> clazz = Class.forName(trackerClassName);
            // The receiver is null because createFromContext is static. Any exception, including a
            // missing class or method, leaves tracker null.
            tracker = clazz.getMethod("createFromContext", Context.class).invoke(null, context);
        } catch (Exception e) {
            Log.d(TAG, "head tracker not available: " + trackerClassName);
        }
    }

    public boolean startTracking() {
        return invoke("startTracking");
    }

    public boolean stopTracking() {
        return invoke("stopTracking");
    }

    public void resetTracker() {
        invoke("resetTracker");
    }

    public void getLastHeadView(float[] headView, int offset) {
        if (tracker == null) {
            return;
        }
        try {
            // The tracker writes into the caller's array from offset. With no tracker, the array
            // is left untouched.
            Method method = tracker.getClass().getMethod("getLastHeadView", float[].class, int.class);
            method.invoke(tracker, headView, offset);
        } catch (Exception e) {
            Log.d(TAG, "getLastHeadView failed", e);
        }
    }

    private boolean invoke(String name) {
        if (tracker == null) {
            return false;
        }
        try {
            // True means only that the call returned without throwing; the tracker's own return
            // value is ignored.
            tracker.getClass().getMethod(name).invoke(tracker);
            return true;
        } catch (Exception e) {
            Log.d(TAG, name + " failed", e);
            return false;
        }
    }
}
