/*
 * A list row whose type selects none, goods or show-more, with data held as Object.
 */
package com.iqiyi.mall.fanfan.beans;

public class IpGoodsItem {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_SHOW_MORE = 2;

    public int type;
    public Object data;
}
