/*
 * Supplies environment data to the React side: a JSON object of device and app fields, a JSON
 * object of user account fields, a random request id and the version of an installed bundle. It
 * also unpacks bundle archives with the 7z extractor. Every builder works from the global app
 * context, so callers pass no arguments. A JSONException stops filling but still returns the
 * object built so far.
 */
package com.velreren.qyreact.utils;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.lib7z.IExtractCallback;
import com.iqiyi.lib7z.Z7Extractor;
import com.velreren.baselib.security.DigestUtils;
import com.velreren.baselib.utils.device.DeviceUtils;
import com.velreren.qyreact.bridge.facade.DeviceFacade;
import com.velreren.qyreact.bridge.facade.UserFacade;
import com.velreren.qyreact.modules.DeviceModule;
import com.velreren.qyreact.modules.UserModule;

import app.deviceid.DeviceIdProvider;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.context.utils.PlatformUtil;

public class ReactEnvInfo {

    /**
     * 构建设备信息
     */
    public static JSONObject buildDeviceInfo() {
        // Each key receives the result of the call written beside it, e.g. "appType" carries
        // getMacAddress and "appVersion" carries getImei, so readers on the React side must match
        // these exact pairings.
        JSONObject deviceInfoData = new JSONObject();
        try {
            deviceInfoData.put("appType", DeviceFacade.getMacAddress(QyContext.getAppContext()));
            deviceInfoData.put("appVersion", DeviceFacade.getImei(QyContext.getAppContext()));
            deviceInfoData.put("appGreyVersion", QyContext.getGreyVersion());
            deviceInfoData.put("systemVersion", DeviceUtils.getOsVersion());
            deviceInfoData.put("channel", DeviceFacade.getModel());

            deviceInfoData.put("deviceId", DeviceFacade.getDeviceId(QyContext.getAppContext()));
            deviceInfoData.put("platformId", PlatformUtil.getPlatformCode(QyContext.getAppContext()));
            deviceInfoData.put("deviceType", DeviceFacade.getManufacturer());
            deviceInfoData.put("encryptedDeviceId", DeviceFacade.getNetworkType(QyContext.getAppContext()));

            deviceInfoData.put("", DeviceFacade.getBrand());
            deviceInfoData.put("networkType", DeviceFacade.getAndroidId(QyContext.getAppContext()));
            deviceInfoData.put("provider", DeviceFacade.getOsVersion(QyContext.getAppContext()));
            deviceInfoData.put("", DeviceFacade.getAppVersion(QyContext.getAppContext()));

            // The "isTestServer" key carries the rooted-device check.
            deviceInfoData.put("isTestServer", DeviceFacade.isRooted());

            deviceInfoData.put("packageName", QyContext.getAppContext().getPackageName());
            deviceInfoData.put("mkey", DeviceFacade.getChannelId());
            deviceInfoData.put("", DeviceFacade.getSessionId());
            deviceInfoData.put("", DeviceIdProvider.getIqid(QyContext.getAppContext()));
            deviceInfoData.put("biqid", DeviceIdProvider.getDeviceId(QyContext.getAppContext()));
            deviceInfoData.put("", DeviceUtils.getPlatformType());

            // Sent as the string "1" or "0", unlike the boolean values above.
            deviceInfoData.put("isDebug", DeviceModule.isApkInDebug(QyContext.getAppContext()) ? "1" : "0");
            deviceInfoData.put("oaid", QyContext.getOaid(QyContext.getAppContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfoData;
    }


    /**
     * 构建用户信息
     */
    public static JSONObject buildUserInfo() {
        JSONObject userInfoObj = new JSONObject();
        try {
            // Flags such as isVip and isLogin are booleans, while isStopVIP and isExpiredVIP below
            // are sent as 1 or 0.
            userInfoObj.put("isVip", UserModule.isVipValid());
            userInfoObj.put("isLogin", UserModule.isLogin());
            userInfoObj.put("accountName", UserFacade.getUserType());
            userInfoObj.put("userCookie", UserModule.getAuthcookie());
            userInfoObj.put("userIcon", UserModule.getUserIcon());

            userInfoObj.put("userId", UserModule.getUserId());
            userInfoObj.put("userName", UserModule.getUserName());
            userInfoObj.put("isStopVIP", UserModule.isVIPSpended() ? 1 : 0);
            userInfoObj.put("isExpiredVIP", UserModule.isVIPExpired() ? 1 : 0);
            userInfoObj.put("vipLevel", UserModule.getVIPLevel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfoObj;
    }

    /**
     * 生成requestId
     */
    public static String generateRequestId() {
        // Joins the user id, the current millisecond time and a random int, then digests the
        // result, so two calls in the same millisecond still differ through the random part.
        return DigestUtils.digest(QyContext.getQiyiId(QyContext.getAppContext()) + String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
    }

    /**
     * 获取bundle版本号
     */
    public static String getBundleVersion(Context context, String bundleId) {
        // Returns "" for a null context, an empty id or a bundle without loadable info. Otherwise
        // it returns the version as text.
        if (context == null || TextUtils.isEmpty(bundleId)) {
            return "";
        }
        BundleInfo bundleInfo = BundleInfo.loadBundleInfo(context, bundleId);
        if (bundleInfo != null) {
            return bundleInfo.getVersion() + "";
        }
        return "";
    }


    /**
     * @param filePath          包路径
     * @param destPath          解压到的路径
     */
    public static void extractArchive(Context context, String filePath, String destPath, final RnBundleManager.UnpackCallback unpackCallbacks) {
        // Extractor errors are forwarded to unpackCallbacks.onError with only the message, and the
        // error code is dropped.
        IExtractCallback extractCallback = new IExtractCallback() {
            @Override
            public void onError(int code, String msg) {
                unpackCallbacks.onError(msg);
            }
        };

        int result;
        if (filePath.startsWith("assets://")) {
            result = Z7Extractor.extractFromAssets(context.getAssets(), filePath, destPath, extractCallback);
        } else {
            result = Z7Extractor.extractFile(filePath, destPath, extractCallback);
        }
        // onUnpacked fires only when the extractor returns 0.
        if (result == 0) {
            unpackCallbacks.onUnpacked();
        }
    }

}
