package com.iqiyi.finance.fingerprintpay.callback;

/**
 * verifyLogin sends 1 on any passport success and 0 on failure.
 */
public interface ResultCallback {
    /**
     * @param result 0 未登陆， 1登陆成功
     */
    void onResult(int result);
}
