/*
 * Request to like or unlike one content item by its id.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class ContentLikeReq implements Serializable {
    public String contentId;
    public String status;//1 加赞   0 取消赞
}
