/*
 * Receives one log entry: type, tag, message, optional throwable and a cloud flag.
 */
package org.velreren.basecore.imageloader.stats;

public interface ImageLogListener {

    void onLog(int type, String tag, String message, Throwable tr, boolean printToCloud);
}
