/*
 * Declares three no-argument hooks for a capture: start, finish and cancel.
 */
package org.velreren.basecore.widget.customcamera.callback;

public interface CaptureListener {
    void onStart();
    void onFinish();
    void cancel();
}
