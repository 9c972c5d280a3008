package org.velreren.video.module.utils;

/**
 * Reports the module framework's business exceptions (logged through LogUtils).
 */
public class APMUtils {

    public static void reportBizException(Throwable throwable, String message) {
        LogUtils.e("MMV2_APM", message, ": ", throwable);
    }
}
