/*
 * Request naming a device id and a star id as strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class StarReq implements Serializable {
    /**
     * deviceId :
     * starId : 0
     */

    public String deviceId;
    public String starId;
}
