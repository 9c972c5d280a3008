package com.iqiyi.psdk.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.psdk.base.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers how the user logged in last (login type, login page, area code and region, the app
 * that authorised it), kept in preferences so the login screens can offer it again, and times the
 * login pages.
 */
public class LoginPingback2 {

    private static final String SP_NAME = "psdk_last_login";
    private static final String KEY_TYPE = "last_login_type";
    // one record of the last login: the callers write it and read it under either name (a login
    // type, a page name or a marker such as "login_last_by_finger")
    private static final String KEY_WAY = KEY_TYPE;
    private static final String KEY_AREA_CODE = "last_area_code";
    private static final String KEY_REGION_NAME = "last_region_name";
    private static final String KEY_AUTH_PACKAGE = "last_auth_package";
    private static final Map<String, Long> START_TIMES = new HashMap<>();

    private static SharedPreferences sp() {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    private static String get(String key) {
        SharedPreferences sp = sp();
        return sp == null ? "" : sp.getString(key, "");
    }

    // last login type (a number or a "login_last_by_*" name)

    public static void recordEvent(String type) {
        put(KEY_TYPE, type);
    }

    public static void recordLastLoginMethod(String type) {
        recordEvent(type);
    }

    public static void recordLoginType(String type) {
        recordEvent(type);
    }

    public static void reportLoginType(String type) {
        recordEvent(type);
    }

    public static void saveLastLoginSource(String type) {
        recordEvent(type);
    }

    public static String getLastLoginType() {
        return get(KEY_TYPE);
    }

    public static String getAuthType() {
        return getLastLoginType();
    }

    public static boolean isLastLoginTypeNumeric() {
        String type = getLastLoginType();
        return !TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type);
    }

    // last login page

    public static void setLastLoginWay(String page) {
        put(KEY_WAY, page);
    }

    public static void saveLastLoginWay(String page) {
        setLastLoginWay(page);
    }

    public static void setLastLoginPage(String page) {
        setLastLoginWay(page);
    }

    public static void setLastPage(String page) {
        setLastLoginWay(page);
    }

    public static String getLastLoginWay() {
        return get(KEY_WAY);
    }

    // last area code and region

    public static void setLastAreaCode(String areaCode) {
        put(KEY_AREA_CODE, areaCode);
    }

    public static void saveLastAreaCode(String areaCode) {
        setLastAreaCode(areaCode);
    }

    public static void saveLastRegionCode(String areaCode) {
        setLastAreaCode(areaCode);
    }

    public static String getLastAreaCode() {
        return get(KEY_AREA_CODE);
    }

    public static String getLastRegionCode() {
        return getLastAreaCode();
    }

    public static void setLastRegionName(String name) {
        put(KEY_REGION_NAME, name);
    }

    public static void saveLastRegionName(String name) {
        setLastRegionName(name);
    }

    public static void saveLastAreaName(String name) {
        setLastRegionName(name);
    }

    public static String getLastRegionName() {
        return get(KEY_REGION_NAME);
    }

    public static String getLastAreaName() {
        return getLastRegionName();
    }

    // the app that authorised the last login

    public static void recordPackage(String packageName) {
        put(KEY_AUTH_PACKAGE, packageName);
    }

    public static String getAuthPackage() {
        return get(KEY_AUTH_PACKAGE);
    }

    // page timing and logs

    public static void startStatistics(String page) {
        START_TIMES.put(page, SystemClock.elapsedRealtime());
    }

    /** Sends the time spent on the page since startStatistics; nothing without a start. */
    public static void endStatistics(String page) {
        Long start = START_TIMES.remove(page);
        if (start != null) {
            PingbackSender.sendEvent("30", page, "", "", String.valueOf(SystemClock.elapsedRealtime() - start), "", "", "");
        }
    }

    public static void record(String tag) {
        Log.d("LoginPingback2", tag);
    }

    public static void sendPingback(String rseat) {
        PingbackSender.sendClick(rseat, getLastLoginWay());
    }
}
