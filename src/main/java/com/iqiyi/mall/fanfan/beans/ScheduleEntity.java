/*
 * A schedule page holding top and end flags, past, future and calendar date lists, and schedule
 * items.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScheduleEntity implements Serializable {
    public String isTop;
    public String isEnd;
    public List<String> past;
    public List<String> future;
    public List<String> calendar;

    public List<ScheduleItem> schedule;

    /**
     * A null past list is replaced with a new empty list that is kept, so later calls return that
     * same list.
     */
    public List<String> getPast() {
        if (past == null) {
            past = new ArrayList<>();
        }
        return past;
    }


    /**
     * isEnd and isTop count only the exact string "1" as true; null or any other value gives
     * false.
     */
    public boolean isEnd() {
        return "1".equals(isEnd);
    }

    public boolean isTop() {
        return "1".equals(isTop);
    }
}
