/*
 * Request naming a single content item by its id.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class ContentReq implements Serializable {

    public String contentId;
}
