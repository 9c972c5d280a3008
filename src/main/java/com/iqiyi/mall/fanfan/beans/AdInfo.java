/*
 * Holds an image address and an id for one entry, with no logic.
 */
package com.iqiyi.mall.fanfan.beans;

/**
 * 首页广告位
 */
public class AdInfo {

    public String img;
    public String id;
}
