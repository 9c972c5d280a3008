package com.iqiyi.passportsdk.config;

/**
 * VIP data of the user info answer (PPS membership).
 */
public class PVipPPS {
    public String code;
    public String type;
    public String level;
    public String status;
    public String surplus;
    public PDeadLine deadline;
    public PLevelInfo level_info;
}
