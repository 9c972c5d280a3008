package com.iqiyi.psdk.base.config;

/**
 * State of the current login flow that outlives one page: whether the fingerprint-login guide may
 * show right after a login, a guide left pending for later, and whether the SMS code limit of the
 * day was reached.
 */
public class PsdkLoginFlow {

    private static final PsdkLoginFlow INSTANCE = new PsdkLoginFlow();

    /** The guide to set up fingerprint login may show as soon as a login ends. */
    private volatile boolean guideFingerAfterLogin = true;
    /** The guide was not shown when due and waits for the next chance. */
    private volatile boolean guideFingerPending;
    /** The server refused another SMS code (daily limit reached). */
    private volatile boolean smsOverLimit;

    public static PsdkLoginFlow getInstance() {
        return INSTANCE;
    }

    public boolean isGuideFingerAfterLogin() {
        return guideFingerAfterLogin;
    }

    public void setGuideFingerAfterLogin(boolean guideFingerAfterLogin) {
        this.guideFingerAfterLogin = guideFingerAfterLogin;
    }

    public boolean isGuideFingerPending() {
        return guideFingerPending;
    }

    public void setGuideFingerPending(boolean guideFingerPending) {
        this.guideFingerPending = guideFingerPending;
    }

    public boolean isSmsOverLimit() {
        return smsOverLimit;
    }

    public void setSmsOverLimit(boolean smsOverLimit) {
        this.smsOverLimit = smsOverLimit;
    }
}
