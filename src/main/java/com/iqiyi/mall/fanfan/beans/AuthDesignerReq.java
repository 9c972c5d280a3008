/*
 * Request carrying a designer applicant's name, contact and social account fields, all as strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class AuthDesignerReq implements Serializable {

    public String name;
    public String contact;
    public String wechat;
    public String qq;
    public String weibo;
}
