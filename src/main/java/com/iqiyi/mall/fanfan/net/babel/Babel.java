/*
 * Keeps usage counters in a private preferences file. A start stamps the start time in memory and
 * bumps the start count. An exit turns the time since that stamp into the last session length and
 * adds it to the running total.
 */
package com.iqiyi.mall.fanfan.net.babel;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.mall.common.base.FFBaseApplication;

/**
 * Records the app's use: each start, and on exit the length of the session.
 */
public class Babel {
    private static final String PREFS = "babel";
    private static long sStartTime;

    private static SharedPreferences prefs() {
        return FFBaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void recordAppStart() {
        sStartTime = System.currentTimeMillis();
        SharedPreferences prefs = prefs();
        prefs.edit().putInt("start_count", prefs.getInt("start_count", 0) + 1).putLong("last_start", sStartTime).apply();
    }

    public static void recordAppExit() {
        // Zero marks that no session is open, so a second exit, or an exit after the process
        // restarted and the static reset, writes nothing instead of measuring from the epoch.
        if (sStartTime == 0) {
            return;
        }
        long duration = System.currentTimeMillis() - sStartTime;
        sStartTime = 0;
        SharedPreferences prefs = prefs();
        prefs.edit().putLong("last_session_ms", duration).putLong("total_ms", prefs.getLong("total_ms", 0) + duration).apply();
    }
}
