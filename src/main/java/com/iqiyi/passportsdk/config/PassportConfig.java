/*
 * Builds the SDK's runtime configuration from host-app values and answers IConfig queries. Builder
 * collects the required agent type and PTID plus optional overrides; build() passes them to the
 * private constructor, which copies them and calls generate(). generate() writes values to
 * PrefUtils, installs any custom RSA key, fills in missing device id, type and name from
 * DeviceUtils, requests the device fingerprint through a callback and reads environment info. Most
 * getters return stored fields, while the MAC, GPS, security params and SSO flag are looked up on
 * each call.
 */
package com.iqiyi.passportsdk.config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.passportsdk.request.requestbody.PPostBody;
import com.iqiyi.passportsdk.utils.DeviceUtils;
import com.iqiyi.passportsdk.utils.EncoderUtils;
import com.iqiyi.passportsdk.utils.L;
import com.iqiyi.passportsdk.utils.LocationUtils;
import com.iqiyi.passportsdk.utils.RSAUtils;
import com.iqiyi.security.fingerprint.a_2;
import com.iqiyi.security.fingerprint.b.a;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

/**
 * 设置Wrapper接口用于和接入端交互
 *
 */

public class PassportConfig implements IConfig {

    private static final String TAG = "PassportConfig";

    private String agenttype;
    private String ptid;
    private String device_id;
    private String device_type;
    private String device_name;
    private String dfp;
    private String envinfo;
    private String lang;
    private String imei;
    private String unionApp;
    private String appVersion;
    private String wxAppId;
    private String qqAppId;
    private String rsaPublicKey;
    private String rsaExponent;
    private boolean enableSSO;
    private Context context;

    /**
     * Returns before touching anything when context is null, which also happens after invalid
     * Builder arguments; then no field is set, generate() never runs and most getters return null.
     */
    private PassportConfig(Context context, Builder builder) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.agenttype = builder.agentType;
        this.ptid = builder.ptid;
        this.device_id = builder.device_id;
        this.device_type = builder.device_type;
        this.device_name = builder.device_name;
        this.lang = builder.lang;
        this.wxAppId = builder.wxAppId;
        this.qqAppId = builder.qqAppId;
        this.unionApp = builder.unionApp;
        this.appVersion = builder.appVersion;
        this.rsaPublicKey = builder.rsaPublicKey;
        this.rsaExponent = builder.rsaExponent;
        this.enableSSO = builder.enableSSO;
        generate();
    }

    private void generate() {
        PrefUtils.setAgentType(context, agenttype);
        PrefUtils.setPtid(context, ptid);
        PrefUtils.setEnableSSO(context, enableSSO);
        RSAUtils.setCustomPublicKeyAndExponent(rsaPublicKey, rsaExponent);

        // A caller-supplied id is persisted, while the DeviceUtils.getIMEI fallback is only kept
        // in memory; either way imei mirrors device_id.
        if (TextUtils.isEmpty(device_id)) {
            device_id = DeviceUtils.getIMEI(context);
        } else {
            PrefUtils.setDeviceId(context, device_id);
        }
        this.imei = device_id;

        // Unlike the id, type and name are persisted whether supplied or derived.
        if (TextUtils.isEmpty(device_type)) {
            this.device_type = DeviceUtils.getDeviceType();
        }
        PrefUtils.setDeviceType(context, this.device_type);

        if (TextUtils.isEmpty(device_name)) {
            this.device_name = DeviceUtils.getDeviceName();
        }
        PrefUtils.setDeviceName(context, this.device_name);

        // The fingerprint is delivered through a callback, so getDfp() returns null until
        // onSuccess has run; on failure it stays null and only an error is logged.
        DeviceUtils.getDfp(context, new a() {
            @Override
            public void onSuccess(String dfp) {
                L.debug(TAG, "get dfp success.");
                PassportConfig.this.dfp = dfp;
                PrefUtils.setDfp(PassportConfig.this.context, dfp);
            }

            @Override
            public void onFailed(String s) {
                L.error(TAG, s);
            }
        });

        this.envinfo = a_2.a().a(context, true);

        // The log records only whether envinfo is empty, not its content.
        L.d(TAG, "agenttype:" + this.agenttype + "; ptid:" + this.ptid + "; device_id:" + this.device_id + "; device_type:" + this.device_type + "; device_name:" + this.device_name + "; envinfo:" + TextUtils.isEmpty(envinfo));

        // Asks LocationUtils for the system location; getGPSInfo later reads from the same
        // LocationUtils instance.
        LocationUtils.INSTANCE.getLocationFromSystem(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getAgentType() {
        return agenttype;
    }

    @Override
    public String getPtid() {
        return ptid;
    }

    @Override
    public String getDeviceId() {
        return device_id;
    }

    @Override
    public String getDeviceName() {
        return device_name;
    }

    @Override
    public String getDeviceType() {
        return device_type;
    }

    @Override
    public String getQdsc(Map<String, String> params) {
        return EncoderUtils.sign(params);
    }

    @Override
    public String getQdscAndQdec(String qdec) {
        return null;
    }

    @Override
    public String getDfp() {
        return dfp;
    }

    @Override
    public String getEnvinfo() {
        return envinfo;
    }

    @Override
    public String getLang() {
        // Falls back to Locale.CHINA's string form, zh_CN, when no language was set.
        return TextUtils.isEmpty(lang) ? Locale.CHINA.toString() : lang;
    }

    @Override
    public String getIMEI() {
        // Same value as getDeviceId(), which may be the IMEI fallback from generate().
        return device_id;
    }

    @Override
    public String getMacAddress() {
        // Reformats on every call: for example aa:bb:cc:dd:ee:ff becomes AA-BB-CC-DD-EE-FF.
        return DeviceUtils.getMac(context).replace(':', '-').toUpperCase();
    }

    @Override
    public Pair<String, String> getGPSInfo() {
        // Expects at least two entries: index 0 and index 1 become the pair's first and second
        // values.
        String[] location = LocationUtils.INSTANCE.getLocation(context);
        return Pair.create(location[0], location[1]);
    }

    @Override
    public Map<String, String> getNetworkSecurityParams() {
        return PPostBody.getNetworkSecurityParams(context);
    }

    @Override
    public String getUnionApp() {
        return unionApp;
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getWechatAppId() {
        return wxAppId;
    }

    @Override
    public String getQQAppId() {
        return qqAppId;
    }

    @Override
    public boolean getEnableSSO() {
        // Reads the persisted flag rather than the enableSSO field, so a later change to the
        // stored preference is reflected here.
        return PrefUtils.getEnableSSO(context);
    }

    @Override
    public String getOpenUDID() {
        return "";
    }

    public static class Builder {

        /**
         * Held weakly, but it is always the application context, which lives as long as the
         * process.
         */
        private WeakReference<Context> context;

        private String agentType;
        private String ptid;
        private String device_id;
        private String device_type;
        private String device_name;
        private String lang;
        private String unionApp;

        /**
         * Defaults: app version 1.0 and SSO on unless overridden.
         */
        private String appVersion = "1.0";
        private String wxAppId;
        private String qqAppId;
        private String rsaPublicKey;
        private String rsaExponent;
        private boolean enableSSO = true;

        /**
         * When context is null or agentType or ptid is empty, the builder keeps no context and no
         * ids; setters still work, but build() then yields an unconfigured PassportConfig.
         */
        public Builder(Context context, String agentType, String ptid) {
            // 检查默认参数设置是否OK?
            if (context == null || TextUtils.isEmpty(agentType) || TextUtils.isEmpty(ptid)) {
                return;
            }
            this.context = new WeakReference<Context>(context.getApplicationContext());
            this.agentType = agentType;
            this.ptid = ptid;
        }

        public Builder setDeviceId(String device_id) {
            this.device_id = device_id;
            return this;
        }
        public Builder setDeviceName(String device_name) {
            this.device_name = device_name;
            return this;
        }
        public Builder setDeviceType(String device_type) {
            this.device_type = device_type;
            return this;
        }
        public Builder setLang(String lang) {
            this.lang = lang;
            return this;
        }
        public Builder setWxAppId(String appid) {
            this.wxAppId = appid;
            return this;
        }
        public Builder setQqAppId(String appid) {
            this.qqAppId = appid;
            return this;
        }
        public Builder setUnionApp(String unionApp) {
            this.unionApp = unionApp;
            return this;
        }
        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setRsaPublicKey(String rsaPublicKey) {
            this.rsaPublicKey = rsaPublicKey;
            return this;
        }

        public Builder setRsaExponent(String rsaExponent) {
            this.rsaExponent = rsaExponent;
            return this;
        }

        public Builder setEnableSSO(boolean enableSSO) {
            this.enableSSO = enableSSO;
            return this;
        }

        /**
         * Each call creates a new config and reruns generate(), rewriting the stored preferences.
         */
        public PassportConfig build(){
            // 参数不合法时context未设置，交由构造函数按空context处理
            return new PassportConfig(context == null ? null : context.get(), this);
        }
    }
}
