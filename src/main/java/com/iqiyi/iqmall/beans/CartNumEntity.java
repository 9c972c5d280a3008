/*
 * Holds the cart's total item count as a serializable string.
 */
package com.iqiyi.iqmall.beans;

import java.io.Serializable;

/** 购物车数量 */
public class CartNumEntity implements Serializable {
    public String totalNum;
}
