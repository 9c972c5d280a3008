/*
 * One adapter row: its view type, its span size and the payload its holder casts.
 */
package com.iqiyi.mall.fanfan.ui.adapter.IPPool;

public class IPPoolItem {
    public int viewType;
    public int spanSize;
    public Object data;
}
