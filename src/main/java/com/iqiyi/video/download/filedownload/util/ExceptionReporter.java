/*
 * Forwards any throwable to ExceptionUtils.logThrowable for logging.
 */
package com.iqiyi.video.download.filedownload.util;

import org.velreren.basecore.util.ExceptionUtils;

public class ExceptionReporter {

    public static void report(Throwable e) {
        ExceptionUtils.logThrowable(e);
    }
}
