/*
 * Holds an access token; the Gson annotation maps the field from the JSON key access_token.
 */
package com.iqiyi.mall.fanfan.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorizeInfo implements Serializable {

    @SerializedName("access_token")
    public String accessToken;
}
