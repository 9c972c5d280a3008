/*
 * Holds the one pending third-party login listener for the whole process, shared by the launcher
 * and the auth activities.
 */
package com.iqiyi.pui.login.third;

public class ThirdLoginHolder {

    private static ThirdLoginHolder instance = new ThirdLoginHolder();

    public static ThirdLoginHolder getInstance(){
        return instance;
    }

    public LoginResultListener listener;
}
