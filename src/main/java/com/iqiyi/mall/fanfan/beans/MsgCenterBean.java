/*
 * One page of message center data: page number, page size, an unread flag and the message list,
 * with the counts held as strings.
 */
package com.iqiyi.mall.fanfan.beans;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;
import java.util.List;

public class MsgCenterBean implements Serializable {

    public String pageNo;
    public String pageSize;
    public String hasUnRead;

    public List<Message> message; //消息列表


    public static class Message implements Serializable {
        public String thumbnailUrl;
        public String content;
        public String displayTime;
        public String status;//1为已读,非1为未读
        public Target target;
        public String avatar;
        public String category;//1--吐槽点赞消息,2--公告消息
    }
}
