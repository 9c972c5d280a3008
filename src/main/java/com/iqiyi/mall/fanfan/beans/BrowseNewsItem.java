/*
 * One feed item: a type code, thumbnail and full URI, likes and text, plus an attached schedule
 * and a list of prize resources.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class BrowseNewsItem implements Serializable {

    public String id;
    public String type;//1--图片 2--视频 3--文本 4--抽奖活动
    public String thumbUrl;//缩略图地址
    public String contentId;
    public String uri; //高清地址
    public String likes;
    public String text;
    public String selfLike;//是否点赞，0--否， 1--是

    public ScheduleItem schedule;
    public List<PrizeResource> resource;
}
