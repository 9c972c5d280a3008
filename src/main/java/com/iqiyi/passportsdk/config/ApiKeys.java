package com.iqiyi.passportsdk.config;

/**
 * The app's third-party keys; enabled tells whether third-party login may be offered. The
 * operator keys identify the app to each carrier's one-key login: partnerId (operator 1),
 * clientId (operator 2), appId (operator 3).
 */
public class ApiKeys {
    public boolean enabled;
    public String partnerId = "";
    public String clientId = "";
    public String appId = "";
}
