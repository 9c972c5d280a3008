/*
 * Contract a bridge fulfils to supply the current user's identity, token, login and vip status,
 * and avatar.
 */
package com.velreren.qyreact.bridge;

public interface UserInfo2 {

    String getUserId();

    String getUserName();

    String getNickname();

    String getUserType();

    String getToken();

    boolean isVip();

    boolean isLogin();

    String getAvatarUrl();

}
