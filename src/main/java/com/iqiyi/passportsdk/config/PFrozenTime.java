/*
 * Holds a from/to pair of long values bounding a frozen period.
 */
package com.iqiyi.passportsdk.config;

public class PFrozenTime {
    public long from;
    public long to;
}
