/*
 * Request to add a schedule entry: star, type, name, date and time as separate strings, place,
 * transport, and departure and destination cities. There are no checks here, so the caller must
 * supply the right formats.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class AddScheduleReq implements Serializable {

    public String id;
    public String starId;
    public String type;//1--无行程无期 2--个人演出8--个人活动其他均为程序内后台定义行程类型
    public String name;
    public String date; //时间YYYY-mm-DD
    public String dateTime;//时间HH:mm
    public String location; //地点
    public String transport;//航班号
    public String check;//序号，忽略这个序号值

    public String city;
    public String toCity;
}
