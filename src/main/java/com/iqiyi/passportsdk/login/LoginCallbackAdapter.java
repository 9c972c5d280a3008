package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bridge.LogoutListener;

/**
 * A login callback whose methods do nothing until overridden: onSuccess or onFail when a login
 * ends, onDismiss when the login page closes without one, execute for a task run once logged in.
 * Kept as a session listener, it also receives the login/logout events, ignored by default.
 */
public abstract class LoginCallbackAdapter<T> implements LogoutListener, LoginManager.LoginCallback {

    /** The login ended with the user logged in: runs the task (execute) by default. */
    public void onSuccess() {
        execute();
    }

    public void onFail() {
    }

    /** The login page closed without a login: a failure for the waiting caller by default. */
    public void onDismiss() {
        onFail();
    }

    public void execute() {
    }

    /** A login result with its text: told as onSuccess. */
    @Override
    public void onSuccess(String result) {
        onSuccess();
    }

    /** A failed login with its code: told as onFail. */
    @Override
    public void onFailure(String code, String msg) {
        onFail();
    }

    @Override
    public void onLoginUserInfoChanged() {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }
}
