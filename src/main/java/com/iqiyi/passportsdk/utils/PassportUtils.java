/*
 * Holds a static list of Activity instances with no duplicates, guarded by the class lock;
 * initActivity and addActivity delegate to register, and releaseActivity and removeActivity
 * delegate to unregister.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the passport pages that are open: each page registers itself when created and
 * unregisters when destroyed.
 */
public class PassportUtils {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        // Null is ignored, and so is an activity already in the list, so registering it twice
        // needs only one unregister to drop it.
        if (activity != null && !ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    public static synchronized void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static void initActivity(Activity activity) {
        register(activity);
    }

    public static void releaseActivity(Activity activity) {
        unregister(activity);
    }

    public static void addActivity(Activity activity) {
        register(activity);
    }

    public static void removeActivity(Activity activity) {
        unregister(activity);
    }
}
