package com.velreren.financesdk.forpay.bankpay.contract;

/**
 * The host of the bound-card pay page: takes the pay over to fingerprint when the card has it on.
 */
public interface PayCardListener {
    void showFingerprintPay(int authType, String cardId);
}
