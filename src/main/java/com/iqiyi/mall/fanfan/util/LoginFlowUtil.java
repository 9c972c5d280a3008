package com.iqiyi.mall.fanfan.util;

import android.content.Context;

/**
 * The end of the fan app's own login flow: once the account is logged in and its user data
 * stored, the user goes on to the main page.
 */
public class LoginFlowUtil {

    private LoginFlowUtil() {
    }

    public static void onLoginSuccess(Context context) {
        Navigator.openMain(context);
    }
}
