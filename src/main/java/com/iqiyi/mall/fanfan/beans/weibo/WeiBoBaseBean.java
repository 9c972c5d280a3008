/*
 * Gson base for these responses: error_code, error and request, all kept as strings.
 */
package com.iqiyi.mall.fanfan.beans.weibo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeiBoBaseBean implements Serializable {

    @SerializedName("error_code")
    public String errorCode;
    public String error;
    public String request;
}
