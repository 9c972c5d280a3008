/*
 * A single public, mutable static debug flag that starts out false.
 */
package com.iqiyi.basepay.log;

public class LogConfig {
    public static boolean debugEnabled = false;
}
