/*
 * Request holding a star name, plus a nested request holding one star id; both values are set only
 * through constructors.
 */
package com.iqiyi.mall.fanfan.beans;

public class StarSearchReq {

    String starName;
    public StarSearchReq(String starName) {
        this.starName = starName;
    }

    public static class FollowReq {
        public FollowReq(String starId) {
            this.starId = starId;
        }
        String starId;
    }

}
