/*
 * Payload of a star's goods page, as returned by getStarGoodsPageIndex. It holds the star header
 * fields, titled goods sections for ip, fans, cooperative, missed and other goods, and banners.
 * Every list may be null. The nested types describe a banner entry, one ip's goods group and a
 * section title.
 */
package com.iqiyi.mall.fanfan.beans

import com.iqiyi.mall.common.bean.Target

import java.io.Serializable

class StarGoodsBean : Serializable {
    var starAvatar: String? = null
    var starName: String? = null
    var baseImg: String? = null
    var ipGoods: List<IpGoods>? = null
    var fansTitle: String? = null
    var fansGoods: List<GoodsBean>? = null
    var ipTitle: String? = null
    var cooperativeTitle: String? = null
    var cooperativeGoods: List<GoodsBean>? = null
    var missedGoods: List<GoodsBean>? = null
    var otherGoods: List<GoodsBean>? = null
    var banners: List<Banner>? = null

    class Banner : Serializable {
        var img: String? = null
        var target: Target? = null
        var type: String? = null
    }

    /**
     * Goods grouped under one ip avatar and name; isSelected is a mutable flag that starts as
     * false.
     */
    class IpGoods : Serializable {
        var ipAvatar: String? = null
        var ipName: String? = null
        var goods: List<GoodsBean>? = null
        var isSelected: Boolean = false
    }


    /**
     * Section header text paired with a showAll flag that defaults to false.
     */
    class Title : Serializable {
        var title: String? = null
        var showAll: Boolean = false
    }
}
