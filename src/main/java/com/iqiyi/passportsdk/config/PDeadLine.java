/*
 * Holds two strings, t and date, describing a deadline.
 */
package com.iqiyi.passportsdk.config;

public class PDeadLine {
    public String t;
    public String date;
}
