/*
 * Holds one displayable entry of the product detail page: an int type taken from the TYPE_
 * constants picks the section kind, and data carries that section's content.
 */
package com.iqiyi.iqmall.beans.productdetail;

/**
 * @description 用于展示的item
 */
public class ProductDetailPageData {
    /**
     * banner 位置
     */
    public static final int TYPE_BANNER = 0;
    /**
     * 商品信息栏位置
     */
    public static final int TYPE_PRODUCT_INFO = 1;
    /**
     * 相关明星
     */
    public static final int TYPE_RELATED_STAR = 2;
    /**
     * 图文详情
     */
    public static final int TYPE_DESC = 3;
    /**
     * 店铺消息
     */
    public static final int TYPE_SHOP_INFO = 4;
    /**
     * 预约人数
     */
    public static final int TYPE_RESERVATION_USERS = 5;
    /**
     * 预售进程
     */
    public static final int TYPE_PRESALE_PROCESS = 6;

    /**
     * 七天退货
     */
    public static final int TYPE_SENVEN_DAY_TUIHUO = 7;

    /**
     * Expected to be one of the TYPE_ constants above; nothing here enforces that.
     */
    public int type;
    public Object data;
}
