/*
 * Pairs an untyped data object with an integer type tag drawn from the TYPE_ constants, so one
 * list can hold rows of different kinds, with type telling which kind data is.
 */
package com.iqiyi.mall.fanfan.beans;

public class StarGoodsPoolItem {

    public final static int TYPE_NONE = 0;
    public final static int TYPE_TOP_IMG = 1;
    public final static int TYPE_BANNER = 2;
    public final static int TYPE_PRODUCT = 3;
    public final static int TYPE_IP_CARD = 4;
    public final static int TYPE_DIVIDER_LINE = 5;
    public final static int TYPE_MODULE_TITLE = 6;
    public final static int TYPE_IP_GOODS = 7;
    public final static int TYPE_FOOTER = 8;

    public int type;


    public Object data;
}
