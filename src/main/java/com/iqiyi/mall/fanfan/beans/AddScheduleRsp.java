/*
 * Response giving the new schedule id, any clashing schedule items and a text.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class AddScheduleRsp implements Serializable {

    public String scheduleId;
    public List<ScheduleItem> conflict;//冲突日程
    public String text;
}
