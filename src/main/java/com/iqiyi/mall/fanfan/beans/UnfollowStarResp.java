/*
 * Response holding a single defaultStarId string.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class UnfollowStarResp implements Serializable {
    public String defaultStarId;   // 取关之后的默认推荐明星id
}
