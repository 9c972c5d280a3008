/*
 * Forwards every reported throwable to the shared exception logger.
 */
package org.velreren.context.error;

import org.velreren.basecore.util.ExceptionUtils;

public class ErrorReporter {

    public static void report(Throwable e) {
        ExceptionUtils.logThrowable(e);
    }

}
