/*
 * Card data with sizes kept as strings; getWidth and getHeight turn them into floats, falling back
 * to 0.
 */
package com.iqiyi.mall.fanfan.beans;

import android.text.TextUtils;

import com.iqiyi.mall.common.util.NumberUtils;

import java.io.Serializable;

public class Card implements Serializable {
    public String height;
    public String width;
    public String cover;
    public String count;//中签人数
    public String prizeId;
    public String prizeName;
    public String likes;
    public String selfLike;//1--有点赞
    public String contentId;
    public String scheduleId;
    public String category;//1006--头像动态



    /**
     * Returns 0 for null or empty text, or when NumberUtils.isDigitsOnly rejects it; otherwise the
     * text is parsed, so "120" gives 120.0. getHeight applies the same rule.
     */
    public float getWidth() {
        if (!TextUtils.isEmpty(width) && NumberUtils.isDigitsOnly(width)) {
            return NumberUtils.parseFloat(width);
        }
        return 0.0f;
    }
    public float getHeight() {
        if (!TextUtils.isEmpty(height) && NumberUtils.isDigitsOnly(height)) {
            return NumberUtils.parseFloat(height);
        }
        return 0.0f;
    }
}
