/*
 * Declares a single no-argument shutter hook with no payload.
 */
package org.velreren.basecore.widget.customcamera.callback;

public interface ShutterCallback {
    void onShutter();
}
