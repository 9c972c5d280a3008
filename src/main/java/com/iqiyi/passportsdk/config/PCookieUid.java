/*
 * Cookie record with a string value, shaped like PCookieQencry but a separate type.
 */
package com.iqiyi.passportsdk.config;

public class PCookieUid {
    public String name;
    public String value;
    public String domain;
    public long expire;
    public String path;
    public boolean secure;
    public boolean httponly;
}
