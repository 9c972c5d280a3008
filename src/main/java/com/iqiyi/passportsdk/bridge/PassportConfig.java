package com.iqiyi.passportsdk.bridge;

import com.iqiyi.passportsdk.config.PassportUiApi;
import com.iqiyi.passportsdk.http.RequestSender;

/**
 * The configuration the app builds at start: its request configuration, the sender that runs the
 * SDK's HTTP requests, its UI hooks and its app/device facts.
 */
public class PassportConfig extends com.iqiyi.passportsdk.external.PassportConfig {

    private AppConfig2 functions;
    private PassportUiApi uiApi;
    private AppInfoProvider appInfoProvider;

    public AppConfig2 getFunctions() {
        return functions;
    }

    public PassportUiApi getUiApi() {
        return uiApi;
    }

    public AppInfoProvider getAppInfoProvider() {
        return appInfoProvider;
    }

    @Override
    public String getRsaModulus() {
        return functions == null ? null : functions.getPublicKey();
    }

    public static class Builder {
        private final PassportConfig config = new PassportConfig();

        public Builder setFunctions(AppConfig2 functions) {
            config.functions = functions;
            return this;
        }

        public Builder setPassportApi(RequestSender sender) {
            config.requestSender = sender;
            return this;
        }

        public Builder setUiApi(PassportUiApi uiApi) {
            config.uiApi = uiApi;
            return this;
        }

        public Builder setAppInfoProvider(AppInfoProvider provider) {
            config.appInfoProvider = provider;
            return this;
        }

        public PassportConfig build() {
            return config;
        }
    }

    /** The app's icon as its facts give it, else the one its package carries. */
    @Override
    public android.graphics.drawable.Drawable getLogo() {
        android.graphics.drawable.Drawable icon = appInfoProvider == null ? null : appInfoProvider.getAppIcon();
        return icon != null ? icon : super.getLogo();
    }
}
