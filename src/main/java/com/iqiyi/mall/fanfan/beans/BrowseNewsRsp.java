/*
 * Response holding only the list of feed items.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class BrowseNewsRsp implements Serializable {

    public List<BrowseNewsItem> contents;
}
