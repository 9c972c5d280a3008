/*
 * Data for the user's own page: user info, fanpiao count, targets for coupons, address, orders and
 * releases, daily tasks, message state, auth status, idols and designer auth status, plus an
 * md5Value string. Each nested static class carries one part. All of them are Serializable, so the
 * whole bean can be serialized in one pass.
 */
package com.iqiyi.mall.fanfan.beans;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;
import java.util.List;

public class MineBean implements Serializable {
    public UserInfo userInfo;

    public FanPiao fanPiao;
    public Target myCouponTarget;
    public Target myAddressTarget;
    public Target myOrderTarget;
    public Target myReleaseTarget;

    /**
     * Each daily task row has its own target, counts, status and id, and a type code that says
     * what the task asks for.
     */
    public List<Task> dailyTask;
    public Message message;
    public AuthStatus authStatus;
    public List<Idol> idols;
    public DesignerAuthStatus designerAuthStatus;

    public String md5Value;


    public static class Task implements Serializable {
        public Target target;
        public String icon;
        public String title;
        /**
         * scheduleNum, ticketNum and finishedNum are strings, so any arithmetic or comparison
         * needs parsing first.
         */
        public String scheduleNum;
        public String ticketNum;
        public String status;
        public String id;
        public String type;//1：回帖；2：帖子图片；3：帖子视频；4：加日程
        public String finishedNum;
        public String opLabel;
    }

    public static class Idol implements Serializable {
        public String avatar;
        public String name;
        public String guardDays;
        /**
         * Each idol carries its own IdCard with user, star, sign date and group details.
         */
        public IdCard idCard;
    }


    public static class UserInfo implements Serializable {
        //        1--普通用户
        //        2--填充粉丝群用户
        public String type;

        public String nickName;
        public String avatar;
    }

    public static class DesignerAuthStatus implements Serializable {
        public String status;
        public Target target;
    }


    public static class AuthStatus implements Serializable {
        public String status;//0--都没有填充，2--填充中

        public String groupId;
        public String targetUrl;
        public Target target;
    }

    public static class FanPiao implements Serializable {
        public String num;//粉票个数

    }

    public static class Message implements Serializable {
        public String updateTime;//有值有红点 没值没有红点
    }

    public static class IdCard implements Serializable {
        public String userName;
        public String userAvatar;

        public String starName;
        public String starId;
        public String starAvatar;
        public String signDate;

        public String IdCardNo;
        public String fansGroupName;
    }
}
