/*
 * Plain cookie record with a string value, domain, path, expiry and flags.
 */
package com.iqiyi.passportsdk.config;

public class PCookieQencry {
    public String name;
    public String value;
    public String domain;
    public long expire;
    public String path;
    public boolean secure;
    public boolean httponly;
}
