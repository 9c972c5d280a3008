/*
 * Data holder pairing a key string with its list of countries.
 */
package com.iqiyi.passportsdk.config;

import java.util.List;

public class PAreas {
    public String key;
    public List<PCountry> value;
}
