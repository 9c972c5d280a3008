/*
 * Plain cookie record whose value holds a nickname and user id.
 */
package com.iqiyi.passportsdk.config;

public class PCookieInfo {
    public String name;
    public PCookieItem value;
    public String domain;
    public long expire;
    public String path;
    public boolean secure;
    public boolean httponly;
}
