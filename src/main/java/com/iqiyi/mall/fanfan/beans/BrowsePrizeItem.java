/*
 * A prize entry with its id, name, like data and a list of content pieces.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class BrowsePrizeItem implements Serializable {


    public String awardId;
    public String name;
    public String likes;
    public String selfLike;//是否点赞，1为点赞
    public List<PrizeContent> content;


    /**
     * Appends one text-type entry with no uri, and only when the list already has items. Null or
     * empty lists are left as they are, and calling this twice adds two entries.
     */
    public void addFooter() {

        if (content != null && content.size() > 0) {

            PrizeContent pc = new PrizeContent();
            pc.type = "3";//3--文本
            content.add(pc);
        }
    }

    public boolean isSelfLike() {
        return "1".equals(selfLike);
    }

    /**
     * A like count of "0" becomes an empty string; any other value, null included, passes through
     * unchanged.
     */
    public String getLikesNum() {
        return "0".equals(likes) ? "" : likes;
    }
}
