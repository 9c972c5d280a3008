/*
 * Receives a failure reported as an integer code and a message.
 */
package com.velreren.financesdk.forpay.callback;

public interface ErrorCallback {
    void onError(int code, String msg);
}
