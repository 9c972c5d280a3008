/*
 * Report data: a related id, two levels of classification and a free param string.
 */
package com.iqiyi.mall.fanfan.beans;

public class ReportInfo {

    public String relatedId;
    public String classification; //一级分类
    public String type;//二级分类
    public String param;
}
