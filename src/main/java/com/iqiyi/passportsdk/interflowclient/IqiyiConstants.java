package com.iqiyi.passportsdk.interflowclient;

import com.iqiyi.psdk.base.prefs.StringUtils2;

/**
 * The main app of the family: the one that authorises the others' logins (the SDK's host package,
 * which the session's authorising package defaults to).
 */
public class IqiyiConstants {

    public static final String packageName = StringUtils2.appPackage;
}
