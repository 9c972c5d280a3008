/*
 * A process-wide holder, created eagerly in a static block, for the one LoginCallback the
 * activities report to.
 */
package com.iqiyi.passportsdk.sdklogin;

public class LoginCallbackManager {



    public LoginCallback callback;

    private static LoginCallbackManager instance;

    public static LoginCallbackManager getInstance() {
        return instance;
    }

    static {
        instance = new LoginCallbackManager();
    }



}
