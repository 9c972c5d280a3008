package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.storage.SpHelper;

/**
 * Fingerprint login support of this device: setup looks once whether it has a fingerprint reader
 * with a fingerprint enrolled.
 */
public class FingerprintHelper {

    private static volatile boolean supported;

    public static void setup() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            supported = false;
            return;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        supported = manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    private static final String SP_FILE = "default_sharePreference";
    private static final String KEY_ENABLED = "psdk_finger_login_enabled";
    private static final String KEY_DONE = "psdk_finger_login_done";
    private static final String KEY_SEED_REG = "psdk_finger_seed_reg";

    /** A fingerprint dialog is up and waiting for the user's finger. */
    private static volatile boolean authInProgress;
    /** This page may prompt for the fingerprint by itself (off while the account pages are open). */
    private static volatile boolean promptEnabled = true;
    /** The local fingerprint state is to be cleared at the next check (another login was chosen). */
    private static volatile boolean needClear;

    public static boolean isAuthInProgress() {
        return authInProgress;
    }

    public static void setAuthInProgress(boolean inProgress) {
        authInProgress = inProgress;
    }

    /** The fingerprint dialog was closed: no authentication waits any more. */
    public static void stopAuth() {
        authInProgress = false;
    }

    /** Whether this device has a fingerprint reader with a fingerprint enrolled (as found by setup). */
    public static boolean isFingerLoginSupported() {
        return supported;
    }

    /** Whether setup has found a usable reader; prepareFinger looks again. */
    public static boolean isFingerReady() {
        return supported;
    }

    public static void prepareFinger() {
        setup();
    }

    /** Fingerprint login of this device was set up (true) or dropped (false); kept across restarts. */
    public static void setFingerLoginDone(boolean done) {
        SpHelper.putBoolean(KEY_DONE, done, SP_FILE);
    }

    /** The user turned fingerprint login on or off for this device. */
    public static void setFingerprintEnabled(boolean enabled) {
        SpHelper.putBoolean(KEY_ENABLED, enabled, SP_FILE);
        if (!enabled) {
            setFingerLoginDone(false);
        }
    }

    /** Whether pages may prompt for the fingerprint by themselves. */
    public static void setEnabled(boolean enabled) {
        promptEnabled = enabled;
    }

    public static void setNeedClear(boolean clear) {
        needClear = clear;
    }

    /**
     * The seed is this device's fingerprint-login registration: present once fingerprint login was
     * set up and still switched on. A pending clear drops it first.
     */
    public static boolean isSeedAvailable() {
        if (needClear) {
            needClear = false;
            resetSeed();
        }
        return SpHelper.getBoolean(KEY_DONE, false, SP_FILE)
                && SpHelper.getBoolean(KEY_ENABLED, true, SP_FILE);
    }

    /** Forgets this device's registration; the next fingerprint login starts with setup again. */
    public static void resetSeed() {
        setFingerLoginDone(false);
        setSeedRegFlag(false);
    }

    /** Whether a registration offered right after sign-up is still pending. */
    public static void setSeedRegFlag(boolean flag) {
        SpHelper.putBoolean(KEY_SEED_REG, flag, SP_FILE);
    }

    public static boolean isSeedRegFlag() {
        return SpHelper.getBoolean(KEY_SEED_REG, false, SP_FILE);
    }

    /** The enrolled fingerprints still match a registration of this device. */
    public static boolean isFingerMatched() {
        return supported && isSeedAvailable();
    }

    /** Fingerprint login can be offered: supported reader, registration kept, switch on. */
    public static boolean isFingerAvailable() {
        return isFingerMatched();
    }

    /** A fingerprint prompt may be shown now: fingerprint login is available and none is up yet. */
    public static boolean canVerifyFinger() {
        return promptEnabled && !authInProgress && isFingerAvailable();
    }

    /**
     * Turns fingerprint login of this device off on the server and forgets it locally, whatever the
     * server answers; the callback gets the server's answer.
     */
    public static void clearFingerprint(AccountCallback callback) {
        setFingerprintEnabled(false);
        resetSeed();
        PassportAccountApi.getInstance().updateFingerState(2, callback);
    }
}
