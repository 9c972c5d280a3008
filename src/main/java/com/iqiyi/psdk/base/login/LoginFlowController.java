package com.iqiyi.psdk.base.login;

import com.iqiyi.passportsdk.login.LoginListener;
import com.iqiyi.passportsdk.login.LoginManager;

/**
 * Ends a login flow that a caller waits on (the LoginListener kept in LoginManager): once a login
 * page has logged the user in, the caller is told of the success.
 */
public class LoginFlowController {

    private static final LoginFlowController INSTANCE = new LoginFlowController();

    public static LoginFlowController getInstance() {
        return INSTANCE;
    }

    public void onLoginSuccess() {
        LoginListener listener = LoginManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onSuccess(null);
        }
    }
}
