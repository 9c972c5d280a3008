/*
 * Request carrying only the page number, as a string.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class MsgCenterReq implements Serializable {

    public String pageNo;//页码必填 1开始
}
