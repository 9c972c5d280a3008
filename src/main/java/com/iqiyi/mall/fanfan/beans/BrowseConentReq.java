/*
 * Request for a page of content filtered by category, star and an optional schedule, with order
 * and page number as strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class BrowseConentReq implements Serializable {

    public String category;//1001--IP相关吐槽，1002--IP相关头像，1003--日程相关吐槽，1004--日程相关头像
    public String starId;
    public String order;//asc
    public String pageNo;
    public String scheduleId;
}
