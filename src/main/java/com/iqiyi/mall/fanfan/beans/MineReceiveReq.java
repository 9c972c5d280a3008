package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

/**
 * A single type code chooses which received list is requested.
 */
public class MineReceiveReq implements Serializable {

    public String type;//1--我的抽奖 2--我的优惠券 3--我的地址 4--我的订单
}
