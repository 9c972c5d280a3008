package com.iqiyi.passportsdk.bridge;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Where the SDK keeps the logged-in user between starts: the user of the last start is read back
 * at init, and each stored user is written.
 */
public interface UserInfoProvider {

    UserInfo getUserInfo();

    void setUserInfo(UserInfo userInfo);
}
