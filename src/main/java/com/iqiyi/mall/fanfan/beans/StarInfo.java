/*
 * Holds one star's profile as strings and derives flags from string codes: buttonStatus 2 or 3
 * counts as fan-certified, and hasGoodsPage 1 counts as having a goods page.
 */
package com.iqiyi.mall.fanfan.beans;

import com.google.gson.Gson;

import java.io.Serializable;

public class StarInfo implements Serializable {

    /**
     * starId :
     * name :
     * avatar :
     * nickname :
     * fansGroupName :
     * fansNum :
     * buttonStatus : <p>
     * 0 - 用户为粉头，显示“星详情” 1 - 用户不是粉头，且不是粉丝、也不是星粉权益认证中， 显示“星详情” 2 - 是星粉，显示“我的星粉权益” 3 - 星粉权益认证中，显示“我的星粉权益” </p>
     */

    public String starId;
    public String name;
    public String avatar;
    public String nickname; //昵称
    public String fansGroupName; //星粉名称
    public String hasGoodsPage; //是否存在商品页面 	0: 不存在独立商品页面； 1: 存在独立商品页面

    public boolean showMore;

    public String fansNum;
    public String buttonStatus;

    public boolean isFansCertified() {
        return "2".equals(buttonStatus) || "3".equals(buttonStatus);
    }

    /**
     * Compares the Gson JSON text of both objects, so any differing serialized field, including
     * showMore, makes them differ; a null argument counts as not different.
     */
    public boolean isDiff(StarInfo starInfo) {
        if (starInfo == null)
            return false;
        Gson gson = new Gson();
        String b = gson.toJson(starInfo);
        String a = gson.toJson(this);
        return !a.equals(b);
    }

    public boolean hasGoodsPage() {
        return "1".equals(hasGoodsPage);
    }
}
