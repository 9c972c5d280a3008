/*
 * Gson-mapped response with a source holding an id, screen name and the followed_by and following
 * flags, plus a target with no mapped fields.
 */
package com.iqiyi.mall.fanfan.beans.weibo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FriendShipsBean extends WeiBoBaseBean {

    public Source source;
    public Target target;


    public static class Source implements Serializable {

        public String id;
        @SerializedName("screen_name")
        public String screenName;
        @SerializedName("followed_by")
        public boolean followedBy;
        public boolean following;

    }

    public static class Target implements Serializable {

    }
}
