package org.velreren.basecore.widget.error;

/**
 * Listener for various error.
 */
public interface ErrorCallback {
    /**
     * Receives each error passed to ErrorReporter.reportError while this is the reporter's
     * callback.
     */
    void onError(Throwable e);
}
