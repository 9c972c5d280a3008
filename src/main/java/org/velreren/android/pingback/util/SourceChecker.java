/*
 * Decides whether a pingback carries source parameters: a non-empty r_area or r_source, or a bstp
 * value of "3" on its own or as one comma-separated entry.
 */
package org.velreren.android.pingback.util;

import android.text.TextUtils;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.utils.StringUtils;

public class SourceChecker {

    /**
     * True if the pingback carries r_area, r_source, or a bstp value of 3.
     */
    public static boolean hasSourceParams(Pingback pingback) {
        return !StringUtils.isEmpty(pingback.getParams().get("r_area"))
                || !StringUtils.isEmpty(pingback.getParams().get("r_source"))
                || hasBstpThree(pingback.getParams().get("bstp"));
    }

    private static boolean hasBstpThree(String bstp) {
        boolean hasBstp = false;
        if ("3".equals(bstp)) {//bstp只有3一个参数，大小写敏感
            hasBstp = true;
        } else if (!TextUtils.isEmpty(bstp) && bstp.contains(",")) {//bstp有多个参数，大小写敏感
            String[] bstpList = bstp.split(",");
            for (int i = 0; i < bstpList.length; i++) {
                if ("3".equals(bstpList[i])) {
                    hasBstp = true;
                    break;
                }
            }
        }

        return hasBstp;
    }
}
