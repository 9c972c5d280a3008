/*
 * One piece of prize content. isPlay is a plain boolean, false by default, kept beside the media
 * fields.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class PrizeContent implements Serializable {

    public String type;//1-图片，2-视频，3-文本
    public String uri;
    public String width;
    public String height;

    public String tvid;//非视频为null
    public boolean isPlay;
}
