/*
 * Starts the privacy and device-id SDKs at launch. A privacy delegate is registered, then a
 * device-id configuration is built from app parameters and an OkHttp fetcher and installed. The
 * resulting id is then copied into DeviceUtil.
 */
package com.iqiyi.mall.fanfan.startup.core;

import android.content.Context;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.util.ChannelUtil;
import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.privacy.PrivacyDelegate;

import app.deviceid.DeviceIdOptions;
import app.deviceid.DeviceIdProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.context.QyContext;

public class SdkInitializer {

    /**
     * Registers the privacy callbacks first, then builds the device-id configuration and installs it.
     * The device id is read into DeviceUtil only after installation.
     */
    public static void init(Context context) {
        PrivacyApi.setDelegate(new PrivacyDelegate() {
            @Override
            public boolean hasPermission(Context context) {
                // Permission checks pass only in the main process; other processes get false.
                return QyContext.isMainProcess(context);
            }

            @Override
            public long getCacheDuration(int permission) {
                // Defers the cache duration to PrivacyApi's own interval for that permission.
                return PrivacyApi.getCacheInterval(permission);
            }

            @Override
            public Context getContext() {
                return QyContext.getAppContext();
            }

            @Override
            public boolean isEnabled() {
                // The delegate always reports itself enabled.
                return true;
            }
        });
        // The ParamProvider callbacks below must be added before builder.build() builds the configuration.
        DeviceIdOptions.Builder builder = new DeviceIdOptions.Builder(context);
        builder.setParamProvider(new app.deviceid.config.ParamProvider(){

            @Override
            public String getDeviceId (Context context) {
                return DeviceIdProvider.getDeviceId(context);
            }

            @Override
            public String getChannel() {
                // Uses the context given to init, not one from the caller of this method.
                return ChannelUtil.getChannel(context);
            }

            @Override
            public String getQiyiId (Context context) {
                return QyContext.getQiyiIdV2(context);
            }

            @Override
            public Map<String, String> getExtraParams (Context context) {
                // LinkedHashMap keeps the keys in insertion order; qyid is the same value that
                // getDeviceId returns.
                Map<String, String> data = new LinkedHashMap<>();
                data.put("platform_id", AppConfig.getInstance().getPlatformId());
                data.put("app_v", AppConfig.getInstance().getAppVer());
                data.put("qyid", DeviceIdProvider.getDeviceId(context));
                return data;
            }

            @Override
            public String getAppKey (Context context) {
                return QyContext.getAppKey(context);
            }
        });

        // The device-id SDK makes its network requests through this OkHttp-based fetcher.
        builder.setNetConfig(new org.velreren.video.v2.net.impl.OkHttpFetcher());
        DeviceIdProvider.applyOptions(builder.build());
        // Runs last, so DeviceIdProvider.getDeviceId reads from the configuration installed on the line above.
        DeviceUtil.setDeviceId(DeviceIdProvider.getDeviceId(context));
    }


}
