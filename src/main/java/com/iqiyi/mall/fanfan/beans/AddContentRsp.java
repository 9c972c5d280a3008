/*
 * Response bean whose only field is a list of strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;
import java.util.List;

public class AddContentRsp implements Serializable {
    public List<String> img;//返回对应于请求中每一个参数a所对应的内容
}
