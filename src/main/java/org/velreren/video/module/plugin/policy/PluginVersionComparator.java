/*
 * Orders plugin version strings segment by segment, and breaks ties between online instances by
 * whether they carry a gray version. Results follow the Comparator sign convention but are not
 * limited to -1, 0 and 1.
 */
package org.velreren.video.module.plugin.policy;

import android.text.TextUtils;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

public class PluginVersionComparator {

    public static int compare(OnLineInstance a, OnLineInstance b) {
        return compareWithGray(a.plugin_ver, a.plugin_gray_ver, b.plugin_ver, b.plugin_gray_ver);
    }

    private static int compareWithGray(String versionA, String gversionA, String versionB, String gversionB) {
        int base = compareVersions(versionA, versionB);
        if (base == 0) {
            // On equal base versions the instance without a gray version ranks higher.
            if (TextUtils.isEmpty(gversionA) && !TextUtils.isEmpty(gversionB)) {
                return 1;
            } else if (!TextUtils.isEmpty(gversionA) && TextUtils.isEmpty(gversionB)) {
                return -1;
            } else {
                return base;
            }
        } else {
            return base;
        }
    }

    public static int compareVersions(String verA, String verB) {
        // Equal strings, including two nulls, count as the same version.
        if (TextUtils.equals(verA, verB)) {
            return 0;
        }

        if (TextUtils.isEmpty(verA)) {
            return -1;
        }

        if (TextUtils.isEmpty(verB)) {
            return 1;
        }

        String[] iVersionA = verA.split("\\.");
        String[] iVersionB = verB.split("\\.");
        int length = Math.min(iVersionA.length, iVersionB.length);

        for (int i = 0; i < length; i++) {
            int per;

            try {
                // Numeric segments compare by value, so 1.10 beats 1.9; if either segment is not
                // an integer, the two compare as strings.
                per = Integer.parseInt(iVersionA[i]) - Integer.parseInt(iVersionB[i]);
            } catch (NumberFormatException e) {
                per = iVersionA[i].compareTo(iVersionB[i]);
            }

            if (per != 0) {
                return per;
            }
        }

        // With a shared equal prefix the longer version is larger, so 1.2 is below 1.2.0.
        return iVersionA.length - iVersionB.length;
    }
}
