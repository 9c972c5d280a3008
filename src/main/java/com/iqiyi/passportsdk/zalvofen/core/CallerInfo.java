package com.iqiyi.passportsdk.zalvofen.core;

/**
 * An app registered to sign in through this one: its package, shown name and icon, and the
 * package it may authorise silently.
 */
public class CallerInfo {
    public String packageName;
    public String appName;
    public String iconUrl;
    public String silentAuthPkg;
}
