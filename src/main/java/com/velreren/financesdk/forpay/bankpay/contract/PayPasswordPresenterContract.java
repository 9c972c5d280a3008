package com.velreren.financesdk.forpay.bankpay.contract;

/**
 * Drives the set-pay-password pages: checks a new password against the server's rules, then sets
 * it for the order.
 */
public interface PayPasswordPresenterContract {
    void verifyPassword(String password);

    void setPassword(String orderCode, String password, String platform);
}
