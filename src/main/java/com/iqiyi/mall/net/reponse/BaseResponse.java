package com.iqiyi.mall.net.reponse;

import java.io.Serializable;

/**
 * The envelope of every FF-API and IQM-API answer: a business code ("A00000" on success), a message and
 * the payload.
 */
public class BaseResponse<T> implements Serializable {
    public static final String CODE_SUCCESS = "A00000";

    private String code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
