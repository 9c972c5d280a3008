/*
 * Response holding a list of StarInfo entries.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class StarListResp implements Serializable {

    public List<StarInfo> starList;
}
