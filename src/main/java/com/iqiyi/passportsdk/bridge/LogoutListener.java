package com.iqiyi.passportsdk.bridge;

/**
 * The app's listener on the passport user: told of a login, of a change of the logged-in user's
 * data and of a logout.
 */
public interface LogoutListener {

    void onLoginUserInfoChanged();

    void onLogin();

    void onLogout();
}
