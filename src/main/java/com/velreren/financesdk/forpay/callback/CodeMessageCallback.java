/*
 * Receives a result as an integer code paired with a message.
 */
package com.velreren.financesdk.forpay.callback;

public interface CodeMessageCallback {
    void onCodeMessage(int code, String msg);
}
