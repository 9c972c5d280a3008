/*
 * Single-method callback that hands an integer result back to its caller.
 */
package com.velreren.financesdk.forpay.util;

public interface ResultCallback {
    void onResult(int result);
}
