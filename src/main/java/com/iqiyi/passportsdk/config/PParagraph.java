/*
 * Privacy-agreement item pairing rights with a description; the empty constructor leaves both
 * null.
 */
package com.iqiyi.passportsdk.config;

/**
 * 注册时获取注册成果隐私协议条目
 */

public class PParagraph {
    public String rights;
    public String desc;

    public PParagraph() {

    }

    public PParagraph(String rights, String desc) {
        this.rights = rights;
        this.desc = desc;
    }
}
