package com.iqiyi.mall.fanfan.beans;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;

/**
 * One ad from getAds: its id, image and the target it opens. Cached as JSON for the splash ad.
 */
public class Ads implements Serializable {

    public String id;
    public String img;
    public Target target;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public Target getTarget() {
        return target;
    }
}
