/*
 * Carries one verification's settings and is built with the nested Bulider. Each builder setter
 * overrides one field. Token and dfp have no default and stay null unless set, and dark mode
 * starts false.
 */
package com.iqiyi.qyverificationcenter.bean.http;

import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.CaptchaType;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyAlignMode;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyCallType;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyShowType;

/**
 * What one verification is for: its token and dfp, scene, captcha type and how the page shows.
 */
public class VerifiyConfig {
    private String token;
    private String dfp;
    private String scene;
    private String captchaType;
    private int callType;
    private int showType;
    private int alignMode;
    private boolean darkMode;

    public String getToken() {
        return token;
    }

    public String getDfp() {
        return dfp;
    }

    public String getScene() {
        return scene;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    /**
     * This is the only setter on the config itself, so captcha type is the one field that can
     * change after building.
     */
    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public int getCallType() {
        return callType;
    }

    public int getShowType() {
        return showType;
    }

    public int getAlignMode() {
        return alignMode;
    }

    public boolean isDarkMode() {
        return darkMode;
    }

    public static class Bulider {
        /**
         * The builder fills this single instance in place. createVerifiyConfig therefore returns
         * the same object on every call, and setters called afterwards still change that config.
         */
        private final VerifiyConfig config = new VerifiyConfig();

        public Bulider() {
            config.captchaType = CaptchaType.AUTO;
            config.callType = VerifyCallType.NATIVE;
            config.showType = VerifyShowType.POPUP;
            // Bulider has no setter for alignMode, so every config made through it keeps
            // VerifyAlignMode.CENTER.
            config.alignMode = VerifyAlignMode.CENTER;
            config.scene = "";
        }

        public Bulider setToken(String token) {
            config.token = token;
            return this;
        }

        public Bulider setDfp(String dfp) {
            config.dfp = dfp;
            return this;
        }

        public Bulider setScene(String scene) {
            config.scene = scene;
            return this;
        }

        public Bulider setCaptchaType(String captchaType) {
            config.captchaType = captchaType;
            return this;
        }

        public Bulider setCallType(int callType) {
            config.callType = callType;
            return this;
        }

        public Bulider setShowType(int showType) {
            config.showType = showType;
            return this;
        }

        public Bulider setDarkMode(boolean darkMode) {
            config.darkMode = darkMode;
            return this;
        }

        public VerifiyConfig createVerifiyConfig() {
            return config;
        }
    }
}
