package com.iqiyi.finance.fingerprintpay.request;

import com.iqiyi.finance.fingerprintpay.config.ConfigHelper;
import com.iqiyi.finance.fingerprintpay.model.BaseFingerprintPayResponse;
import com.velreren.net.adapter.ResponseCallback;

/**
 * The fingerprint pay service of the logged-in user: asks the server whether fingerprint pay is
 * open for the user on this device (data "true" when it is).
 */
public class FingerprintPayService {
    private static final FingerprintPayService INSTANCE = new FingerprintPayService();

    public static FingerprintPayService getInstance() {
        return INSTANCE;
    }

    public void verifyFingerprint(ResponseCallback<BaseFingerprintPayResponse> callback) {
        FingerprintApi.verifyFingerprint(ConfigHelper.getUserId()).enqueue(callback);
    }
}
