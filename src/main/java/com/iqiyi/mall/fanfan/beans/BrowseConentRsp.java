/*
 * One page of content items together with their schedule.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class BrowseConentRsp implements Serializable {

    public String hasNext;//是否有下一页,0--没有， 1--有

    public List<BrowseConent> contents;
    public ScheduleItem schedule;

    /**
     * Only the exact string "1" means another page exists; null or any other value ends paging.
     */
    public boolean hasNextPage() {
        return "1".equals(hasNext);
    }
}
