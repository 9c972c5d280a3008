/*
 * Verification result string and recommended replacement token, with a RESULT_OK constant.
 */
package com.iqiyi.passportsdk.config;

public class PValidateJsResult {
    public static final String RESULT_OK = "RESULT_OK";
    //验证结果字符串
    public String result;
    //推荐更换的token
    public String token;
}
