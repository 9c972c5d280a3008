/*
 * Request for a fan group application: the idol and group names, the manager's details and
 * contacts, and an icon string.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class AuthFansGroupReq implements Serializable {

    public String idolName;
    public String name;
    public String manager;
    public String managerOccupation;
    public String managerPhone;
    public String managerWechat;
    public String managerQQ;
    public String icon;
}
