package com.iqiyi.pui.login;

import android.text.TextUtils;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;

/**
 * Re-login page of the last SMS (or fingerprint) account (UiId.LOGIN_RESMS): the SMS login page
 * with the stored account's area code and phone filled in when the page's arguments bring none,
 * so only the code is asked for.
 */
public class ResmsLoginFragment extends SmsLoginFragment {

    /** The other-ways panel reads the page's name (LoginByResmsUI: its password entry opens the re-password page). */
    @Override
    protected int getLayoutId() {
        int layoutId = super.getLayoutId();
        LoginManager.getInstance().setPageName("LoginByResmsUI");
        return layoutId;
    }

    @Override
    protected String getPageTag() {
        return "sms_relogin";
    }

    @Override
    protected void bindPhoneInfo() {
        UserInfo user = AppContext.getCurrentUser();
        if (TextUtils.isEmpty(phoneNumber) && user != null && !TextUtils.isEmpty(user.getUserPhoneNum())) {
            areaCode = user.getAreaCode();
            phoneNumber = user.getUserPhoneNum();
        }
        super.bindPhoneInfo();
    }
}
