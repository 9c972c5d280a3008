/*
 * Abstract base for the host-app bridge: it joins the DeviceInfo and UserInfo2 contracts, leaves
 * reportEvent abstract, and gives the other hooks a no-op or empty default (null, false, or the
 * input context unchanged) for subclasses to override. Facade classes reach the installed instance
 * through BridgeHolder.
 */
package com.velreren.qyreact.bridge;

import android.content.Context;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.velreren.qyreact.container.view.QYReactView;
import com.velreren.qyreact.utils.RnBundleManager;
import com.velreren.qyreact.utils.StringPair;

import java.util.HashMap;
import java.util.List;

public abstract class BaseBridge implements DeviceInfo, UserInfo2 {

    public abstract void reportEvent(String page,
                                     String block,
                                     String actionType,
                                     String fontSize,
                                     String skin);


    public void handleViewEvent(Context context, ReadableMap properties, final QYReactView view) {
    }


    public StringPair getConfig(Context context) {
        return null;
    }


    public void onResult(RnBundleManager.ResultCallback<String> callback) {

    }

    /**
     * Returns the same context by default; an override can substitute another context for callers
     * of BridgeEventFacade.wrapContext.
     */
    public Context wrapContext(Context context) {
        return context;
    }

    public String getPageName() {
        return null;
    }

    public void reportError(final String opt, final Throwable err) {
    }

    public String getSessionId() {
        return null;
    }

    public String getChannelId() {
        return null;
    }

    /**
     * The pingback parameter QoS reports carry; none, no report.
     */
    public String getPingback() {
        return null;
    }

    public boolean isDebugMode() {
        return false;
    }

    public void reportBatch(List<HashMap<String, Object>> params) {
    }

    public WritableMap getExtras() {
        return null;
    }

    public void handleEvent(Context context, String eventName) {
    }


    /**
     * @return 兼容桥接层版本
     */
    public int getBridgeVersion() {
        // Defaults to 3; DeviceFacade.getBridgeVersion exposes this value.
        return 3;
    }

}
