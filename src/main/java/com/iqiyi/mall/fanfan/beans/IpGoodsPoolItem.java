/*
 * A row of an IP goods list. type selects one of seven kinds, from IP info to footer, and data
 * holds the matching object, which readers cast by type. TYPE_NONE is 0, so an item whose type is
 * never set reads as none.
 */
package com.iqiyi.mall.fanfan.beans;

public class IpGoodsPoolItem {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_IP_INFO = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_IP_CARD = 3;
    public static final int TYPE_DIVIDER_LINE = 4;
    public static final int TYPE_MODULE_TITLE = 5;
    public static final int TYPE_FOOTER = 6;


    public int type;
    public Object data;
}
