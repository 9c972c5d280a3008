package com.iqiyi.pui.lite;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Password login with a phone number and area code, the default variant of the lite password page.
 */
public class PwdLoginUI extends AbsLiteSuperPwdLoginUI {

    public static void launch(LiteAccountActivity activity) {
        new PwdLoginUI().showFragment(activity, "LitePhonePwdLoginUI");
    }

    public static void launchPwdLogin(LiteAccountActivity activity) {
        launch(activity);
    }
}
