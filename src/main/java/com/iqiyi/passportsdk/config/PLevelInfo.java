/*
 * Flat record of one user's level and VIP fields; every field, even numeric-looking ones, is a
 * String.
 */
package com.iqiyi.passportsdk.config;

public class PLevelInfo {
    public String pps_bean;
    public String skip_ad;
    public String vip_type;
    public String pps_level;
    public String vip_remain_day;
    public String level_sun;
    public String level_moon;
    public String level_star;
    public String user_id;
    public String vip_expire;
}
