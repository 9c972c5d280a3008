package com.iqiyi.mall.fanfan.beans;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;

/**
 * One goods card of the goods pools: image, title, its owner and the target it opens.
 */
public class GoodsBean implements Serializable {

    public String mainImgUrl;
    public String title;
    public String ownerName;
    public String ownerAvatar;
    public String ownerTag;
    public Target target;

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerAvatar() {
        return ownerAvatar;
    }

    public String getOwnerTag() {
        return ownerTag;
    }

    public Target getTarget() {
        return target;
    }
}
