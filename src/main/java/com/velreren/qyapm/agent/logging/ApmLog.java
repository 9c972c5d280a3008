/*
 * Static logcat helpers grouped by area (HTTP, business trace, delivery). Most of them write only
 * when the enabled flag is set.
 */
package com.velreren.qyapm.agent.logging;

import android.util.Log;

public class ApmLog {

    /**
     * Starts false, and nothing in this class changes it, so every helper that checks it writes
     * nothing.
     */
    private static boolean enabled = false;

    public static boolean isEnabled(){
        return enabled;
    }

    public static void logVerbose(String text) {
    }

    public static void logDebugHttp(String text) {
        if (enabled) {
            Log.d("apm-httpapm", text);
        }
    }

    public static void logErrorHttp(String text) {
        if (enabled) {
            Log.e("apm-httpapm", text);
        }
    }

    /**
     * Unlike the HTTP, biz and deliver helpers, this one writes whatever the flag says.
     */
    public static void logInfo(String text) {
        Log.i("wapm", text);
    }

    public static void logWarn(String text) {
    }

    public static void logDebugBiz(String text){
        if(enabled){
            Log.d("apm-biztrace",text);
        }
    }

    public static void logErrorBiz(String text){
        if(enabled){
            Log.e("apm-biztrace",text);
        }
    }
    public static void logErrorDeliver(String text) {
        if (enabled) {
            Log.e("apm-common-deliver", text);
        }
    }
}
