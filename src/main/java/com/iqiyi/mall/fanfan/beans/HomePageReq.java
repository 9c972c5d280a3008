/*
 * Paging request with page number and page size as ints, both 0 until set.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class HomePageReq implements Serializable {
    public int pageNo;
    public int pageSize;
}
