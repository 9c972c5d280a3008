package com.velreren.financesdk.forpay.bankcardpay.contract;

import androidx.fragment.app.Fragment;

import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the card-number pages of binding a card (typed number, scanned number): the bank of the
 * number, the promotion of the order, and the card-number check that leads to the holder page.
 */
public interface BindCardPresenter extends TitleBarAction {

    /** Extra theming a host adds to the card-number page after its own colours. */
    interface ThemeHandler {
        void applyTheme();
    }

    ThemeHandler getThemeHandler();

    void onResume();

    boolean onBackPressed();

    void verifyCardNum(String cardNum);

    void onTelNotBound();

    void onCardTypeNotSupported();

    Fragment getCurrentFragment();
}
