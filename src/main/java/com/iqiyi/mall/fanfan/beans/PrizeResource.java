/*
 * One prize resource. Its type codes differ from PrizeContent's: here 1 means text, there 3 does.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class PrizeResource implements Serializable {

    public String type;//1-文本，2-视频，3-图片
    public String uri;
    public String width;
    public String height;

    public String tvid; //视频为null的一般为文本
}
