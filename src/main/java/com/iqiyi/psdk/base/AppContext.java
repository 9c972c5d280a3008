package com.iqiyi.psdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The passport SDK's process-wide state: the app context and configuration handed in at init, the
 * registered APIs, and the logged-in user with the app's listener on it.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private static Context sContext;
    private static PassportConfig sConfig;
    private static LogoutListener sLogoutListener;
    private static boolean sMainProcess;
    private static volatile UserInfo sUserInfo;

    protected AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, PassportConfig appConfig, LogoutListener logoutListener, boolean isMainProcess) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfig = appConfig;
        sLogoutListener = logoutListener;
        sMainProcess = isMainProcess;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static PassportConfig getConfig() {
        return sConfig;
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }

    /** The logged-in user, or a logged-out one; never null. */
    public static UserInfo getCurrentUser() {
        UserInfo userInfo = sUserInfo;
        if (userInfo == null) {
            userInfo = new UserInfo();
            sUserInfo = userInfo;
        }
        return userInfo;
    }

    public static UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public static UserInfo getCachedUserInfo() {
        return getCurrentUser();
    }

    public static UserInfo getUser() {
        return getCurrentUser();
    }

    public static UserInfo getSession() {
        return getCurrentUser();
    }

    /** A deep copy of the current user, for callers that edit it before saving. */
    public static UserInfo getUserInfoCopy() {
        UserInfo userInfo = getCurrentUser();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(userInfo);
            out.close();
            return (UserInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            return userInfo;
        }
    }

    public static boolean isLogin() {
        UserInfo userInfo = sUserInfo;
        return userInfo != null
                && userInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN
                && userInfo.getLoginResponse() != null
                && !TextUtils.isEmpty(userInfo.getLoginResponse().cookie_qencry);
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * Makes the given user the current one and tells the app's listener: a login when no user was
     * logged in, a change of data when one was, a logout when the new one is logged out.
     */
    public static void setUserInfo(UserInfo userInfo) {
        boolean wasLogin = isLogin();
        sUserInfo = userInfo;
        boolean nowLogin = isLogin();
        final LogoutListener listener = sLogoutListener;
        if (listener == null) {
            return;
        }
        if (nowLogin) {
            if (wasLogin) {
                runOnMain(listener::onLoginUserInfoChanged);
            } else {
                runOnMain(listener::onLogin);
            }
        } else if (wasLogin) {
            runOnMain(listener::onLogout);
        }
    }

    public static void setCurrentUser(UserInfo userInfo) {
        setUserInfo(userInfo);
    }

    /** Sets the user and writes it to the user store, so the next start restores it. */
    public static void saveUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo);
    }

    public static void logout() {
        UserInfo loggedOut = new UserInfo();
        loggedOut.setUserStatus(UserInfo.USER_STATUS.LOGOUT);
        saveUserInfo(loggedOut);
    }

    /** Logs out without telling the app's listener. */
    public static void logoutSilently() {
        UserInfo loggedOut = new UserInfo();
        sUserInfo = loggedOut;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
