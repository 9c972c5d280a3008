package com.velreren.financesdk.forpay.bankpay.contract;

/**
 * Drives the bind-card SMS page: sends the code, then signs the card and pays with it.
 */
public interface SmsCodePresenter {
    void requestSmsCode(String orderCode, String cardIdEncode, String payType);

    void verifyBindCard(String platform, String code, String osVersion, String androidId, String imei);

    void onDestroy();
}
