/*
 * The only field is the Weibo entry, a ThirdPartyInfo that is null until set.
 */
package com.iqiyi.mall.fanfan.beans;

/**
 * 第三方授权信息
 */
public class BindInfo {

    public ThirdPartyInfo weibo;
}
