package com.iqiyi.pui.lite;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import app.smslogin.SmsLoginFragment;

/**
 * The lite SMS login page opened for a user whose last login was by fingerprint or SMS; the lite
 * handler adds the fingerprint entry to it and may start fingerprint login on it automatically.
 */
public class FingerLoginUI extends SmsLoginFragment {

    public static void launch(LiteAccountActivity activity) {
        new FingerLoginUI().showFragment(activity, "LiteSmsLoginUI");
    }
}
