/*
 * Holds optional settings for the device-id component, gathered through a chained builder. The
 * built object goes to DeviceIdProvider.applyOptions, which forwards each non-null field to its
 * component and always copies cacheEnabled.
 */
package app.deviceid;

import android.content.Context;

import app.deviceid.config.ParamProvider;
import app.deviceid.config.StorageInfo;
import app.deviceid.config.store.IdStore;
import org.velreren.video.v2.net.BaseNetClient;

//需要什么功能，就配置什么功能
public class DeviceIdOptions {

    /**
     * These fields are package-private so that DeviceIdProvider.applyOptions, in the same package,
     * can read them directly. A null field leaves that component's current setting in place.
     */
    StorageInfo storageInfo;
    BaseNetClient netConfig;
    IdStore idStore;
    /**
     * Comes from the builder, where it defaults to true. applyOptions copies it into the
     * provider's limit-tracking flag, and when that flag is true, collection schedules a delayed
     * IQID request.
     */
    boolean cacheEnabled;
    ParamProvider paramProvider;

    /**
     * Copies the builder's values once, so calling a setter after build() does not change an
     * options object that already exists.
     */
    private DeviceIdOptions(Builder builder) {
        this.storageInfo = builder.storageInfo;
        this.netConfig = builder.netConfig;
        this.idStore = builder.idStore;
        this.cacheEnabled = builder.cacheEnabled;
        this.paramProvider = builder.paramProvider;
    }

    public static class Builder {

        private Context context;
        private StorageInfo storageInfo;
        private BaseNetClient netConfig;
        private IdStore idStore;
        private boolean cacheEnabled = true;
        private boolean forceRefresh = false;
        private ParamProvider paramProvider;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置存储信息
         */
        public Builder setStorageInfo(StorageInfo storageInfo) {
            this.storageInfo = storageInfo;
            return this;
        }

        /**
         * 配置网络信息，请在App启动时配置
         */
        public Builder setNetConfig(BaseNetClient netConfig) {
            this.netConfig = netConfig;
            return this;
        }

        /**
         * 设置宿主参数（设备号、渠道、qyid、请求参数）
         */
        public Builder setParamProvider(ParamProvider paramProvider) {
            this.paramProvider = paramProvider;
            return this;
        }

        public DeviceIdOptions build() {
            return new DeviceIdOptions(this);
        }

    }
}
