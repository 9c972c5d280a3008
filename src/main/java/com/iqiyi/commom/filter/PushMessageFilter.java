package com.iqiyi.commom.filter;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.pushsdk.PushPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drops a message seen before: the keys of the last 100 messages are kept in the push prefs.
 */
public class PushMessageFilter {

    private static final int MAX_KEYS = 100;
    private static final PushMessageFilter INSTANCE = new PushMessageFilter();

    public static PushMessageFilter getInstance() {
        return INSTANCE;
    }

    /**
     * True when the key was seen before; a new key is recorded and false is returned. An empty key
     * is never filtered.
     */
    public synchronized boolean filter(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        String stored = PushPrefs.getString(context, "filter_keys", "");
        List<String> keys = new ArrayList<>(TextUtils.isEmpty(stored) ? new ArrayList<String>() : Arrays.asList(stored.split("\n")));
        if (keys.contains(key)) {
            return true;
        }
        keys.add(key);
        while (keys.size() > MAX_KEYS) {
            keys.remove(0);
        }
        PushPrefs.setString(context, "filter_keys", TextUtils.join("\n", keys));
        return false;
    }

    public boolean isFiltered(Context context, String messageId) {
        return filter(context, messageId);
    }
}
