/*
 * Request for posting content. The category and star id, plus the schedule id for schedule-tied
 * categories, say where the post goes, and desc gives its text. The two nested lists carry the
 * resources and the cover images. Both nested beans are Serializable like the outer one, so a
 * whole request serializes together.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class AddContentReq implements Serializable {

    public String category;//1001--IP相关吐槽，1002--IP相关头像，1003--日程相关吐槽，1004--日程相关头像
    public String starId;
    public String scheduleId;//若为日程相关吐槽，需传此项
    public String desc;//描述

    public List<ResourceBean> res;
    public List<CoverBean> cover;


    public static class ResourceBean implements Serializable {

        public String text;//文本内容
        public String type;//1--图片 2--视频 3--文本 4--头像
        /**
         * url and fileId start as "" instead of null, so text resources and resources not yet
         * uploaded still hold non-null values.
         */
        public String url = ""; //该资源对应的下载链接,如果是文本，该处无意义
        public String width; //图片，视频此项有效
        public String height; //图片，视频此项有效
        public String fileId = "";//文件存储DSC后的id
        public String size;//大小
        public String duration;//时长
        public String localPath;//多视频封面对应的local视频地址（多封面对应同一个视频时用）
    }

    public static class CoverBean implements Serializable {

        public String url;//该资源对应的下载链接,如果是文本，该处无意义
        public String width; //图片，视频此项有效
        public String height; //图片，视频此项有效
        public String fileId;//文件存储DSC后的id
        public String size;//大小
    }
}
