package com.iqiyi.basepay.util;

import android.content.Context;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.psdk.base.prefs.YouthDataStorage;

import org.json.JSONObject;

/**
 * Youth mode as the login SDK stores it, per user id.
 */
public class YouthModeUtils {

    public static boolean isYouthMode(Context context) {
        JSONObject data = YouthDataStorage.readYouthData();
        return data != null && data.optBoolean(PayBaseInfoUtils.getCupidId(), false);
    }
}
