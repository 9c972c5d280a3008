/*
 * Request carrying only the id of the schedule to delete.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class DeleteScheduleReq implements Serializable {

    public String id; //日程ID
}
