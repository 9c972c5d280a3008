package com.iqiyi.qyverificationcenter.bean.http;

/**
 * The code and data of a verification response; on success desc is the token.
 */
public class ResponseBean {
    public String code;
    public String desc;

    public ResponseBean(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
