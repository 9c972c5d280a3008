/*
 * Keeps one shared reporter that passes any reported throwable to an optional callback, and drops
 * the throwable when no callback is set.
 */
package org.velreren.basecore.widget.error;

public class ErrorReporter {

    ErrorCallback callback;

    /**
     * Returns the instance held in the nested holder class, and creates one if the holder's field
     * is null.
     */
    public static ErrorReporter getInstance() {
        if (ErrorReporter.InstanceHolder.instance == null) {
            ErrorReporter.InstanceHolder.instance = new ErrorReporter();
        }
        return ErrorReporter.InstanceHolder.instance;
    }

    private ErrorReporter() {

    }

    public void reportError(Throwable e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    private static class InstanceHolder {
        static ErrorReporter instance = new ErrorReporter();
    }
}
