/*
 * Response bean whose only field is the group id.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class AuthResponse implements Serializable {

    public String groupId;
}
