/*
 * Request for a feed by category and star, with an order string.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class BrowseNewsReq implements Serializable {

    public String category;//1005--吐槽动态 1006--头像动态
    public String starId;
    public String order;//asc
}
