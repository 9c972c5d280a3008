/*
 * Adapts a page that takes LoginCallback outcomes to the password login. The constructor wraps the
 * callback in a PwdLoginView and hands it to a PwdLoginPresenterImpl, so each outcome the
 * presenter reports reaches the callback under the callback's name for it. Both login methods pass
 * straight through, and the token form goes to loginWithToken.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.AccountInfo;

/**
 * The password login (PwdLoginPresenterImpl) for a page that takes its outcomes as a
 * LoginCallback: each outcome is told under the callback's name for it.
 */
public class LoginPresenterImpl implements LoginPresenter {

    /**
     * Owns the only view wrapper, which is built once per callback.
     */
    private final PwdLoginPresenter presenter;

    public LoginPresenterImpl(final LoginCallback callback) {
        presenter = new PwdLoginPresenterImpl(new PwdLoginView() {
            @Override
            public void showLoading() {
                callback.showLoading();
            }

            @Override
            public void hideLoading() {
                // The presenter calls this before any outcome, answered or not, so the button is
                // reset before the result is shown.
                callback.resetLoginButton();
            }

            @Override
            public void onLoginSuccess() {
                callback.onLoginSuccess();
            }

            @Override
            public void onNetworkError() {
                // A request that got no answer is shown to the page as a timeout.
                callback.onTimeout();
            }

            @Override
            public void onLoginError(String errorCode, String errMsg) {
                callback.onErrorCode(errorCode, errMsg);
            }

            @Override
            public void onP00801() {
                callback.onSmsLoginRequested();
            }

            @Override
            public void onP00807() {
                callback.onVerifyPhone();
            }

            @Override
            public void onP00803() {
                callback.onVerifyDevice();
            }

            @Override
            public void onP00223(AccountInfo info) {
                callback.onSecondaryVerify(info);
            }

            @Override
            public void onSecondVerify(String protectInfo) {
                // The presenter sets the last error code (P00908, P00950 or P00951) before this
                // call, so the warning carries the code that asked for it.
                callback.showWarning(LoginManager.getInstance().getLastErrorCode(), protectInfo);
            }

            @Override
            public void onSystemPreserve(String captchaKey) {
                callback.showVerificationDialog(captchaKey);
            }

            @Override
            public void onFingerLogin(String fingerKey, String fingerData) {
            }
        });
    }

    @Override
    public void login(String areaCode, String account, String password) {
        presenter.login(areaCode, account, password);
    }

    @Override
    public void login(String areaCode, String account, String password, String token) {
        // Used after a passed security check; its token goes to the server as env_token.
        presenter.loginWithToken(areaCode, account, password, token);
    }
}
