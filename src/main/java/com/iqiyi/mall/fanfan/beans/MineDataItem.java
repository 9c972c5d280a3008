/*
 * One row of the mine page list. type selects one of nine constants, from info to box entrance,
 * and data holds the matching object. TYPE_INFO is 0, so an unset type reads as info.
 */
package com.iqiyi.mall.fanfan.beans;

public class MineDataItem {
    public static final int TYPE_INFO = 0;
    public static final int TYPE_AUTH_STATUS = 1;
    public static final int TYPE_TITLE = 2;
    public static final int TYPE_IDOL = 3;
    public static final int TYPE_NO_IDOL = 4;
    public static final int TYPE_DIVIDER_LINE = 5;
    public static final int TYPE_TASK = 6;
    public static final int TYPE_GOOD_EXPLAIN = 7;
    public static final int TYPE_BOX_ENTRANCE = 8;


    public int type;
    public Object data;
}
