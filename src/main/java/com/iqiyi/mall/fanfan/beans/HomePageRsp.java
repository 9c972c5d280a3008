/*
 * One home page response: page number and total, banners with their product lists, and cards. The
 * nested beans hold targets, images and texts.
 */
package com.iqiyi.mall.fanfan.beans;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;
import java.util.List;

public class HomePageRsp implements Serializable {

    public int pageNo;
    public int total;

    public List<Banner> banner;
    public List<Card> card;


    /**
     * Ends when pageNo reaches or passes total. For example, page 3 of total 3 is the end, and
     * with both unset at 0 it also reports the end.
     */
    public boolean isEnd() {
        return pageNo >= total;
    }

    public static class Banner implements Serializable {
        public String subTitle;
        public String bottomImgUrl;
        public Target target;
        public List<Product> product;
        public String title;
        public String productTitle;
        public String productSubTitle;
    }

    public static class Product implements Serializable {
        public Target target;
        public String thumbnailUrl;
    }

    public static class IpBean implements Serializable {
        public String id;
        public String img;
    }

    /**
     * This nested Card is separate from the top-level Card bean in the same package; code outside
     * this class refers to it as HomePageRsp.Card.
     */
    public static class Card implements Serializable {
        public Target target;
        public String mainImgUrl;
        public String title;
        public String tag;
        public String ownerAvatar;
        public String ownerName;
        public String id;
        public String type;//1--奖品，2--吐槽动态，3--头像动态
        /**
         * ipPartnerInfos holds id and image pairs, while ipPartners is a plain list of strings.
         */
        public List<IpBean> ipPartnerInfos;
        public List<String> ipPartners;
    }
}
