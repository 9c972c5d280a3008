/*
 * Concrete BaseBridge that answers every device and user query with null or false and drops
 * events, so facade calls get defined empty results. It is also the type BridgeHolder.setBridge
 * accepts, so any installed bridge is this class or a subclass of it.
 */
package com.velreren.qyreact.bridge;

import android.content.Context;

public class StubBridge extends BaseBridge {

    @Override
    public void reportEvent(String page, String block, String actionType, String fontSize, String skin) {

    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public boolean isVip() {

        return false;
    }

    @Override
    public boolean isLogin() {

        return false;
    }

    @Override
    public String getModel() {

        return null;
    }

    @Override
    public String getBrand() {

        return null;
    }

    @Override
    public String getManufacturer() {

        return null;
    }

    @Override
    public String getDeviceId(Context context) {

        return null;
    }

    @Override
    public String getNetworkType(Context context) {

        return null;
    }

    @Override
    public String getAppVersion(Context context) {

        return null;
    }

    @Override
    public String getOsVersion(Context context) {

        return null;
    }

    @Override
    public boolean isRooted() {

        return false;
    }

    @Override
    public String getImei(Context context) {

        return null;
    }

    @Override
    public String getMacAddress(Context context) {

        return null;
    }

    @Override
    public String getAvatarUrl() {

        return null;
    }

    @Override
    public String getUserType() {

        return null;
    }

    @Override
    public String getAndroidId(Context context) {
        return null;
    }

}
