/*
 * Wraps a single goods identifier string so it can be serialized on its own.
 */
package com.iqiyi.iqmall.beans.fanfan;

import java.io.Serializable;

/** 商品ID */
public class GoodsIDEntity implements Serializable {
    public String id;
}
