/*
 * Holds shared string constants: three web page addresses for agreement pages, plus fixed agent
 * type and PTID values.
 */
package com.iqiyi.passportsdk.config;

public class Consts {
    // 用户注册
    public static final String URL_USER_REGISTER = "https://www.passport.example/common/popupprivacyh5.html";
    // 取消注销
    public static final String URL_UNSUBSCRIBE = "https://www.passport.example/common/popupcancellationh5.html";
    // 用户协议
    public static final String URL_USER_LOGIN = "https://www.passport.example/common/loginProtocol.html";
    public static final String AGENT_TYPE = "322";
    public static final String PTID = "YOUR_PTID";
}
