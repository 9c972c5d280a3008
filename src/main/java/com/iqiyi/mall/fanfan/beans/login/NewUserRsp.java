package com.iqiyi.mall.fanfan.beans.login;

import java.io.Serializable;

public class NewUserRsp implements Serializable {

    /**
     * isNew : 1/0 新老用户，1是新用户
     * starId : 所关注的明星id
     * role : 1 用户角色，1 普通用户；2 粉头；
     * userId : 加密uid
     */

    public String isNew;
    public String starId;
    public String role;
    public String userId;

    /**
     * Only the exact string "1" means new. Null or anything else reads as an existing user.
     */
    public boolean isNewUser() {
        return "1".equals(isNew);
    }

    /**
     * Role 2 matches UserInfo.isFansStation.
     */
    public boolean isFansStation() {
        return "2".equals(role);
    }
}
