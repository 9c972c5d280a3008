package com.iqiyi.passportsdk.config;

import android.app.Activity;
import android.os.Bundle;

import com.iqiyi.passportsdk.external.PassportApi;

/**
 * The app's UI hooks that the passport SDK calls: its functions and lifecycle, login starts and
 * the QR-login state.
 */
public interface PassportUiApi extends PassportApi {
    PassportFunctions getFunctions();
    boolean isSupported();
    boolean isInitialized();
    void exit(Activity activity);
    ActivityLifecycle getLifecycle();
    void setMode(int qrLoginState);
    void saveState(Bundle extras);
    void startLogin(Activity activity);
    void startLoginWithAction(Activity activity, String action);
    void startLoginWithRequestCode(Activity activity, String action, int requestCode);
    void setOrigin(String origin);
    boolean isLoggedIn();
    boolean restoreState(Bundle savedInstanceState);
}
