package com.iqiyi.passportsdk.page;

/**
 * The login work behind a passport screen (created for it by the lite delegate from the
 * screen's PassportPageHelper): after a login it runs the multi-account check (start, execute)
 * and the screen asks it to leave the login when the user goes back.
 */
public interface PassportPresenter {

    void start();

    void execute();

    void exitPage();

    // The account switch that the multi-account dialogs run through the presenter
    /** Asks to switch to the device's other account (its uid); the page's showMessage gets (code, message, switch token). */
    void switchAccount(String uid);

    /** The user asked not to be offered the account switch again. */
    void disableReminder();

    /** Logs in with the switch token (after the switch or its SMS verification). */
    void submitCode(String token, com.iqiyi.passportsdk.callback.AccountCallback callback);

    /** Checks the SMS code sent for a switch to the account uid; the callback gets the switch token. */
    void verifySms(String uid, String code, String areaCode, String phone, com.iqiyi.passportsdk.http.RequestCallback callback);
}
