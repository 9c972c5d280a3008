/*
 * Country entry: a name plus acode, rcode and init string fields.
 */
package com.iqiyi.passportsdk.config;

public class PCountry {
    public String acode;
    public String rcode;
    public String name;
    public String init;
}
