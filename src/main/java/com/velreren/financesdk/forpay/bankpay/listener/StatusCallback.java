/*
 * Callback pair reporting a changed enabled flag and a changed index.
 */
package com.velreren.financesdk.forpay.bankpay.listener;

public interface StatusCallback {

    void onEnabledChanged(boolean enabled);

    void onIndexChanged(int index);

}
