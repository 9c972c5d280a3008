/*
 * Calls an optional LeakCanary adapter class by reflection, so the agent works whether or not that
 * class is on the classpath. Both methods catch any Exception, including a missing class or
 * method, and fall back to a neutral answer: an empty list from analyzeDump and false from
 * hasLeakFile.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LeakCanaryBridge {
    public static List<String> analyzeDump(Context context, File dumpFile, String processName) {
        List<String> results = null;
        try {
            Method method = Class.forName("org.velreren.net.leakcanary.LeakCanaryAdapter").getMethod("analyzeDumpFile", Context.class, File.class, String.class);
            results = (List<String>)method.invoke(null, context, dumpFile, processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a failed reflective call and an adapter that returns null.
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    public static boolean hasLeakFile(Context context, String processName) {
        boolean exists = false;
        try {
            Method method = Class.forName("org.velreren.net.leakcanary.LeakCanaryAdapter").getMethod("existLeakFile", Context.class, String.class);
            // A null result would throw a NullPointerException when unboxed, and the catch turns
            // that into false.
            exists = (Boolean) method.invoke(null, context, processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }
}
