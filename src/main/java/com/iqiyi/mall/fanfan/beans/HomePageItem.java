/*
 * One row of the home list. type selects one of the eight constants, and data holds the matching
 * object as Object, so readers must cast according to type.
 */
package com.iqiyi.mall.fanfan.beans;

public class HomePageItem {
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_IP_CARD = 2;
    public static final int TYPE_IDOL_CARD = 3;
    public static final int TYPE_CARD = 4;
    public static final int TYPE_DIVIDER_LINE = 5;
    public static final int TYPE_AD_CARD = 6;
    public static final int TYPE_IP_PARTNER = 7;

    public int type;
    public Object data;
}
