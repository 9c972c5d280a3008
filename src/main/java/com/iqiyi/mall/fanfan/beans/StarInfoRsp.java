/*
 * Response pairing a StarInfo with a UserInfo, both serializable.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class StarInfoRsp implements Serializable{

    public StarInfo starInfo;
    public UserInfo userInfo;
}
