/*
 * One browsable content item with media sizes, like and comment counts, barrages and its schedule.
 * Helper methods turn the string and int flags into booleans.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class BrowseConent implements Serializable {

    public String id;
    public String height; //高度
    public String width;  //宽度
    public String duration;//时长
    public String uri;    //原图地址
    public String thumbUrl;//缩略图地址

    public String likes;
    public String commentCount;
    public String selfLike; //是否点赞,0--否，1--是
    public String text;
    public List<BarrageItem> barrageList; //弹幕
    public ScheduleItem schedule;

    public String originImg;
    public boolean bBarrageOpened = true;//默认弹幕打开

    public String canDelete;
    public boolean isSelect;

    public int type;


    /**
     * Comparing from the literal keeps this null-safe: only exactly "1" returns true, so null, "0"
     * or "true" all give false. isSelfLike follows the same rule.
     */
    public boolean canDelete() {
        return "1".equals(canDelete);
    }

    /**
     * isVideo tests for type 2 and isPrize for type 4. An unset type stays 0 and matches neither.
     */
    public boolean isVideo() {
        return 2 == type;
    }

    public boolean isPrize() {
        return 4 == type;
    }

    public boolean isSelfLike() {
        return "1".equals(selfLike);
    }
}
