/*
 * Declares a single no-argument error hook that carries no error details.
 */
package org.velreren.basecore.widget.customcamera.callback;

public interface ErrorCallback {
    void onError();
}
