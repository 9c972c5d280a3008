package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.storage.SpHelper;

/**
 * The switch that lets a login page accept any non-empty account text without its own format
 * check (phone digits or an email), leaving the check to the server. Off unless the passport
 * preferences turn it on.
 */
public final class InputCheckSwitch {

    private InputCheckSwitch() {
    }

    public static boolean isSkipLocalCheck() {
        return SpHelper.getBoolean("KEY_SKIP_LOCAL_INPUT_CHECK", false, "com.iqiyi.passportsdk.SharedPreferences");
    }
}
