/*
 * Request bean with a type and a star id, both plain strings.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class ADReq implements Serializable {

    public String type;
    public String starId;
}
