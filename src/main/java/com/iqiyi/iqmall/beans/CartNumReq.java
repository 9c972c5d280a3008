/*
 * Carries string fields for a cart count request, including SKU, quantity, device identifier and
 * auth cookie.
 */
package com.iqiyi.iqmall.beans;

import java.io.Serializable;

/** 购物车数量 */
public class CartNumReq implements Serializable {
    public String authcookie;
    public String deviceId;
    public String num;
    public String skuId;
    public String odtrk;
    public String odfrm;
    public String shoppingcartPath;
}
