/*
 * Process-wide singleton of runtime app settings: feature switches kept as strings where only "1"
 * means on, picture and video access tokens, a two-part inner path, a tracking value and module
 * flags. Apart from the Flutter proxy, which is read from and written to AppPrefs on every call,
 * values live only in fields, so each process starts from the defaults below until setters run.
 * Fields are plain, not volatile and not synchronized.
 */
package com.iqiyi.mall.common.config;

import android.text.TextUtils;

import com.iqiyi.mall.common.util.AppPrefs;

public class AppConfig {

    protected boolean isMainPageExist = false;
    protected String videoAccessToken = "";
    protected String picAccessToken = "";
    /**
     * Switches start as "1", so each reads as on until set; the is...Enable getters use
     * "1".equals, so null or any other value reads as off rather than throwing.
     */
    protected String inputBoxEnable = "1";

    protected String auditStrategyEnable = "1";

    protected String passportInputBoxEnable = "1";

    /**
     * Starts null; getOdtrk turns null or empty into "", so callers never get null from it.
     */
    private String odtrk;

    private boolean isModuleRunAlone = false;//用于单独运行某个模块

    private String innerPathA = "";
    private String innerPathB = "";

    public String getAppVer() {
        return "1.0";
    }

    public String getPlatformId() {
        return "2_22_401";
    }

    public String getFlutterProxy() {
        // Not cached: each call reads AppPrefs, and returns "localhost:8888" when nothing is
        // stored under the key.
        return AppPrefs.getInstance().getString(AppKey.KEY_FLUTTER_PROXY, "localhost:8888");
    }

    public String getInnerPath() {
        // Joins with "-" even when parts are empty: A "x" and B "y" give "x-y", and with both
        // defaults the result is "-".
        return innerPathA + "-" + innerPathB;
    }

    public String getInnerPathA() {
        return innerPathA;
    }

    public String getInnerPathB() {
        return innerPathB;
    }

    public String getOdtrk() {
        return TextUtils.isEmpty(odtrk) ? "" : odtrk;
    }

    public String getPicAccessToken() {
        return picAccessToken;
    }

    public String getVideoAccessToken() {
        return videoAccessToken;
    }

    public boolean isAuditStrategyEnable() {
        return "1".equals(auditStrategyEnable);
    }

    public boolean isInputBoxEnable() {
        return "1".equals(inputBoxEnable);
    }

    public boolean isMainPageExist() {
        return isMainPageExist;
    }

    public boolean isModuleRunAlone() {
        return isModuleRunAlone;
    }

    public boolean isPassportInputBoxEnable() {
        return "1".equals(passportInputBoxEnable);
    }

    public void setAuditStrategyEnable(String auditStrategyEnable) {
        this.auditStrategyEnable = auditStrategyEnable;
    }

    public void setFlutterProxy(String proxy) {
        AppPrefs.getInstance().putString(AppKey.KEY_FLUTTER_PROXY, proxy);
    }

    public void setInnerPathA(String innerPathA) {
        this.innerPathA = innerPathA;
    }

    public void setInnerPathB(String innerPathB) {
        this.innerPathB = innerPathB;
    }

    public void setInputBoxEnable(String inputBoxEnable) {
        this.inputBoxEnable = inputBoxEnable;
    }

    public void setMainPageExist(boolean mainPageExist) {
        isMainPageExist = mainPageExist;
    }

    public void setModuleRunAlone(boolean moduleRunAlone) {
        isModuleRunAlone = moduleRunAlone;
    }

    public void setOdtrk(String odtrk) {
        this.odtrk = odtrk;
    }

    public void setPassportInputBoxEnable(String passportInputBoxEnable) {
        this.passportInputBoxEnable = passportInputBoxEnable;
    }

    public void setPicAccessToken (String accessTokenPic) {
        this.picAccessToken = accessTokenPic;
    }

    public void setVideoAccessToken (String accessTokenVideo) {
        this.videoAccessToken = accessTokenVideo;
    }

    private AppConfig() {

    }

    /**
     * INSTANCE is built when getInstance first touches this holder; JVM class initialization runs
     * that once even with concurrent first calls.
     */
    private static final class InstanceHolder {
        private static final AppConfig INSTANCE = new AppConfig();
    }

    public static AppConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
