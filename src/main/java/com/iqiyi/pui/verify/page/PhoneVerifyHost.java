/*
 * Declares what a phone verification page exposes: login and binding state, the entered SMS code,
 * region, phone and session details, account data, a countdown handler, and hooks to refresh, show
 * messages, dismiss loading and finish.
 */
package com.iqiyi.pui.verify.page;

import com.iqiyi.pui.base.AbstractPageFragment;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

import app.smslogin.CountdownHandler;

public interface PhoneVerifyHost {

    boolean isLoggedIn();

    boolean isPhoneBound();

    String getSmsCode();

    String getRegion();

    String getPhoneNumber();

    String getSessionToken();

    String getAccountName();

    String getAccountType();

    int getPageType();

    boolean isVerifying();

    CountdownHandler getPageInfo();

    void refreshPage();

    void showMessage(String message);

    void dismissLoading();

    void finishPage();

    boolean isSecondInspect();

    PUIPageActivity getPageActivity();

    AbstractPageFragment getBasePresenter();
}
