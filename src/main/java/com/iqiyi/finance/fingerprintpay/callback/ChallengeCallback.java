/*
 * Callback for a sign-challenge request, reporting a challenge string, a user cancel or an error.
 */
package com.iqiyi.finance.fingerprintpay.callback;

public interface ChallengeCallback {
    /**
     * 获取到签名 challenge
     */
    void onChallenge(String challenge);

    /**
     * 用户取消
     */
    void onCancel();

    /**
     * 出现了错误
     */
    void onError();
}
