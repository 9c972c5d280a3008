/*
 * Profile record for one signed-in user: contact details, account status and profile fields as
 * strings, plus nested objects for the binding guide, two VIP kinds and level info.
 */
package com.iqiyi.passportsdk.config;

public class PUserInfo {
    public PGuide guid;
    public String icon;
    public String birthday;
    public String gender;
    public String find_pass_email;
    public String area_code;
    public String phone;
    public String email;
    public String nickname;
    public String uid;
    public String pwdScore;
    public String jointime;
    public String activated;
    public String regip;
    public String status;
    public String pru;
    public String suid;
    public String province;
    public String city;
    public String real_name;
    public String self_intro;
    public String user_name;
    public String industry;
    public String work;
    public String edu;
    public String income;
    public String macid;
    /**
     * Two separate VIP records, one for each service type.
     */
    public PVipPPS pps_vip_info;
    public PVipIQIYI qiyi_vip_info;
    public PLevelInfo level_info;
    public String accountType;
    public String idCard;
}
