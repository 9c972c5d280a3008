/*
 * Receives an outcome as a success flag plus a message.
 */
package com.velreren.financesdk.forpay.callback;

public interface BooleanCallback {
    void onResult(boolean success, String msg);
}
