package com.iqiyi.passportsdk.bean;

/**
 * The verify centre's answer to an init request: its code and the tokens the next verify step
 * sends (token, and inspectToken for a security inspection).
 */
public class VerifyCenterInitBean {

    private String code;
    private String token;
    private String inspectToken;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getInspectToken() {
        return inspectToken;
    }

    public void setInspectToken(String inspectToken) {
        this.inspectToken = inspectToken;
    }

    // An upstream-SMS verification's instructions (PhoneVerifyUpSmsUI): the number to
    // text, the text to send and the token the status polls carry
    private String serviceNum;
    private String content;
    private String upToken;

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUpToken() {
        return upToken;
    }

    public void setUpToken(String upToken) {
        this.upToken = upToken;
    }
}
