package com.iqiyi.mall.fanfan.ui.customviews.DateSideBar;

/**
 * One label drawn on the DateSideBar: type 1 = month name, 2 = day (with its time stamp), 3 = week
 * day; x and y are the text's drawing position, w and h its size.
 */
public class DateSideItem {
    public int type;
    public String text;
    public long timeStamp;
    public int x;
    public int y;
    public int w;
    public int h;
}
