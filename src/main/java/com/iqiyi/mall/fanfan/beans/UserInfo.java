/*
 * Holds login and role codes as strings; login 1 means logged in, and role 2 maps to
 * isFansStation.
 */
package com.iqiyi.mall.fanfan.beans;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * login : 0
     * role : 1
     */

    public String login;
    public String role;

    public boolean isFansStation() {
        return "2".equals(role);
    }

    public boolean isLogin() {
        return "1".equals(login);
    }

    /**
     * Uses the same Gson JSON comparison as StarInfo.isDiff: any differing field makes them
     * differ, and null counts as not different.
     */
    public boolean isDiff(UserInfo userInfo) {
        if (userInfo == null)
            return false;

        Gson gson = new Gson();
        String b = gson.toJson(userInfo);
        String a = gson.toJson(this);
        return !a.equals(b);
    }
}
