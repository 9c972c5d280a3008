/*
 * Request naming a star, a date string and an optional category.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class CalendarDateReq implements Serializable {

    public String starId;
    public String category;//选填，目前仅在头像贴纸使用
    public String date;
}
