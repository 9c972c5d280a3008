/*
 * A message center list row (like, notice or divider), with data held as Object.
 */
package com.iqiyi.mall.fanfan.beans;

public class MsgCenterDataItem {
    public static final int TYPE_LIKE = 0;
    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_DIVIDER = 2;

    public int type;
    public Object data;
}
