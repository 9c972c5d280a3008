/*
 * Plain record of a close event: timestamp, description and type.
 */
package com.iqiyi.passportsdk.config;

public class PCloseEvent {
    public long time;
    public String desc;
    public String type;
}
