package com.iqiyi.passportsdk.thirdparty;

/**
 * What a third-party login (the SNS web login, the Xiaomi open-id login) reports, by the passport
 * server's answer code (ThirdPartyLoginHelper.handleLoginResponse). The steps a page does not
 * offer fall back to the nearest one it has.
 */
public interface ThirdpartyLoginCallback {

    /** The login request to the passport server is on its way. */
    default void onLoginStart() {
    }

    /** The user left the third party's authorisation. */
    default void onCancel() {
    }

    /** A00000: the user is stored as logged in. */
    void onSuccess();

    /** Any other code, or no answer (code ""). */
    void onFailed(String code, String msg);

    /** P00807: this device is to be verified first (its token is in LoginManager). */
    void onNewDevice();

    /** The same verification as a web page. */
    default void onNewDeviceH5() {
        onNewDevice();
    }

    /** P00801: the account's phone is to be verified first (its login token is in LoginManager). */
    default void onVerifyPhone() {
        onNewDevice();
    }

    /** P01118: a second verification of the account (its token is in LoginManager). */
    default void onSecondVerify() {
        onNewDevice();
    }

    /** The primary device is to confirm this login. */
    default void onPrimaryDeviceVerify() {
        onNewDevice();
    }

    /** P00950/P00951: the account's primary device rules this login. */
    void onPrimaryDeviceError(String code, String msg);

    /** P00223: the login is held by the account's protection; msg says why. */
    void onShowError(String code, String msg);

    /** P00108: no account is registered for this third-party user. */
    void onNeedRegister(String code, String msg);

    /** P00908: login protection; the data is the protected account's hint. */
    void onLoginProtect(String data);
}
