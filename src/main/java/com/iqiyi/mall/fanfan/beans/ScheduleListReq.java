/*
 * Request fields for loading a star's schedule list, all held as strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class ScheduleListReq implements Serializable {

    public String starId;
    public String date;
    public String startId;
    public String loadFuture;

}
