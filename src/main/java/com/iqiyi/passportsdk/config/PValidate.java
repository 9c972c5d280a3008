package com.iqiyi.passportsdk.config;

/**
 * p and e are Strings, so compare them with equals(), never ==.
 */
public class PValidate {
    /**副业务线标识**/
    public int secure_page;
    /**一次有效的token**/
    public String token;
    /**风险评级**/
    public int level;
    /**验证方式**/
    public int auth_type;
    /**
     * 提示下面加文案的code，在对应业务场景加前缀
     * 如：直播 cy_
     * 如：智能合约 iq_  hy_
     */
    public String msgCode;
    // 判断是否需要脱敏，如果ret=signature则走原逻辑，其他情况 p=1是，其他否
    public String p;
    // 判断是否成功返回的code，如果加密错误了，就不为a00000
    public String e;
}
