package com.iqiyi.passportsdk.config;

public class PVerifyPhone {
	/*
	 *    1 iqiyi 平台
	 *    2 wechat 微信
	 *    3   qq qq
	 */
    public String accountType;
    /*
     *  0 手机号
     *	1 邮箱
     *  2 未知二维码
     *  3 微信二维码
     *  4 QQ二维码
     *  5 发现新设备
     *  6 移动设备认证 (Voice Authentication)
	 */
    public int bind_type;
    /**
     * toBind and newUser are ints and default to 0 when unset.
     */
    public int toBind;
    public int newUser;
    public String name;
}
