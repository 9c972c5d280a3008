/*
 * Static access to the current user's details, each call forwarded to the bridge from BridgeHolder
 * and throwing IllegalArgumentException when none is set.
 */
package com.velreren.qyreact.bridge.facade;

public class UserFacade extends BridgeHolder {

    @Deprecated
    public static String getUserId() {
        return getBridge().getUserId();
    }

    @Deprecated
    public static String getUserName() {
        return getBridge().getUserName();
    }

    @Deprecated
    public static String getNickname() {
        return getBridge().getNickname();
    }

    @Deprecated
    public static String getToken() {
        return getBridge().getToken();
    }

    @Deprecated
    public static boolean isVip() {
        return getBridge().isVip();
    }

    @Deprecated
    public static boolean isLogin() {
        return getBridge().isLogin();
    }

    /**
     * Unlike the deprecated accessors above, the avatar and user type getters carry no deprecation
     * mark.
     */
    public static String getAvatarUrl() {
        return getBridge().getAvatarUrl();
    }

    public static String getUserType() {
        return getBridge().getUserType();
    }

}
