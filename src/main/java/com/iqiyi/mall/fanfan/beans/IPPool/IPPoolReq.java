/*
 * Request body carrying one card id, set once through the constructor.
 */
package com.iqiyi.mall.fanfan.beans.IPPool;

public class IPPoolReq {

    String cardId;

    public IPPoolReq(String cardId) {
        this.cardId = cardId;
    }
}
