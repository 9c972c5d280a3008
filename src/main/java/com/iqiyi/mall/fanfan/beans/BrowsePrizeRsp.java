/*
 * Response holding the list of prize entries.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class BrowsePrizeRsp implements Serializable {

    public List<BrowsePrizeItem> awards;
}
