package com.iqiyi.passportsdk.config;

/**
 * The app's third-party keys; enabled tells whether third-party login may be offered.
 */
public class ApiKeys {
    public boolean enabled;
}
