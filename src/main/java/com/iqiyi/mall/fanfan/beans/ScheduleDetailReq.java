/*
 * Request for a schedule's details, sent by id alone.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class ScheduleDetailReq implements Serializable {


    public String id;//日程ID
}
