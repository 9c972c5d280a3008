/*
 * Reports whether a pingback's path and t parameter, joined as "path-t", appear in the
 * comma-separated list from CloudControlManager.getUseMmkv, and only while MmkvInitializer reports
 * no load failure.
 */
package org.velreren.android.pingback.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import org.velreren.android.pingback.CloudControlManager;
import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.file.MmkvInitializer;

public class WhitelistChecker {
    public static boolean isInWhitelist(Pingback pingback) {
        String path = pingback.getPath();
        String useMmkv = CloudControlManager.getUseMmkv();
        if (TextUtils.isEmpty(useMmkv)) {
            return false;
        }

        String type = pingback.getParams().get("t");
        // For path "/act" and t "13" the key is "/act-13", and a missing t gives "/act-null";
        // entries are compared exactly, without trimming spaces.
        String withType = path + "-" + type;
        List<String> list = Arrays.asList(useMmkv.split(","));
        return list.contains(withType) && !MmkvInitializer.isLoadFailed();
    }
}
