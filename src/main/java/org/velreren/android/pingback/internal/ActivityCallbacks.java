/*
 * Registered for application activity lifecycle events. Only resume and pause do anything: each
 * one records a timestamp in SessionManager, and the other callbacks are empty.
 */
package org.velreren.android.pingback.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.velreren.android.pingback.util.SessionManager;

/**
 * Tells the session of the app coming to the foreground and leaving it.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every activity resume, so moving between activities gives a pause followed by a
        // resume.
        SessionManager.recordResumeTime();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SessionManager.recordPauseTime();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
