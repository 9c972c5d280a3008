/*
 * Turns activity start and stop events into one application-wide Lifecycle. Registered
 * ActivityLifecycleCallbacks count the started activities and drive a LifecycleRegistry.
 * Subclasses of AbstractAppLifecycleObserver receive onAppStart and onAppStop.
 * registerActivityCallbacks must be called with the Application before any events arrive.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public class PassportFontObserver implements androidx.lifecycle.LifecycleOwner {

    private androidx.lifecycle.LifecycleRegistry lifecycleRegistry;

    // Emits ON_START when the first activity starts and ON_STOP when the last one stops
    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        // These counters live inside the callback object, so each observer instance keeps its own
        // count.
        int activityCount = 0;
        boolean started = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Resets a negative count left by stops that had no matching start, such as an
            // activity that started before registration. This keeps the count from getting stuck
            // below one.
            if (activityCount < 0) {
                activityCount = 0;
            }
            activityCount += 1;
            if (activityCount >= 1 && !started) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                started = true;
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount -= 1;
            // The started flag makes ON_STOP fire once per ON_START. Worked example: two started
            // activities give a count of 2, stopping one leaves 1 with no event, and stopping the
            // other reaches 0 and emits ON_STOP.
            if (activityCount <= 0 && started) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                started = false;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public PassportFontObserver() {
        lifecycleRegistry = new androidx.lifecycle.LifecycleRegistry(this);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void registerActivityCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(activityCallbacks);
    }

    public void addAppObserver(AbstractAppLifecycleObserver observer) {
        // LifecycleRegistry brings a newly added observer up to the current state, so an observer
        // added while STARTED gets onAppStart at once.
        lifecycleRegistry.addObserver(observer);
    }

    public static abstract class AbstractAppLifecycleObserver implements androidx.lifecycle.LifecycleEventObserver {

        @Override
        public void onStateChanged(androidx.lifecycle.LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                onAppStart();
            } else if (event == Lifecycle.Event.ON_STOP) {
                onAppStop();
            }
        }

        public abstract void onAppStart();

        public abstract void onAppStop();
    }
}
