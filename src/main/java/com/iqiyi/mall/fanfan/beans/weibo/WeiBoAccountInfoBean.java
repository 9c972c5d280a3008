/*
 * Gson mapping of an account response's screen_name, beside the inherited error fields.
 */
package com.iqiyi.mall.fanfan.beans.weibo;

import com.google.gson.annotations.SerializedName;

public class WeiBoAccountInfoBean extends WeiBoBaseBean {

    @SerializedName("screen_name")
    public String screenName;
}
