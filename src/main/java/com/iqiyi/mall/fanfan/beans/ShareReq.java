/*
 * Serializable request holding a single string id.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class ShareReq implements Serializable {

    public String id;

}
