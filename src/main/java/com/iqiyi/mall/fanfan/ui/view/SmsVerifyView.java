package com.iqiyi.mall.fanfan.ui.view;

import com.iqiyi.mall.fanfan.listener.ProfileView;

/**
 * The SMS verification screen: the profile of the account that logged in, and messages to the
 * user (a profile that can't be loaded is told as one).
 */
public interface SmsVerifyView extends ProfileView {

    void showMessage(String msg);

    @Override
    default void onProfileError(String msg) {
        showMessage(msg);
    }
}
