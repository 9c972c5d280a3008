package com.iqiyi.passportsdk.interflowclient;

import com.velreren.security.fp.util.FpOuterUtils;

/**
 * The main app of the family: the one that authorises the others' logins (its package name is
 * the one the device-fingerprint code names).
 */
public class IqiyiConstants {

    public static final String packageName = FpOuterUtils.IQIYI_PACKAGE;
}
