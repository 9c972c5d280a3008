package com.iqiyi.finance.fingerprintpay.callback;

/**
 * checkLoginState always sends 1 as authRst. Only isAuth varies.
 */
public interface AuthResultCallback {
    /**
     * @param isAuth   授权结果
     * @param authRst  结果码
     */
    void onAuthResult(boolean isAuth, int authRst);
}
