/*
 * Parcelable value object carrying the settings for hosting one React bundle: app id, bundle name,
 * cache flag, bundle info, version, extras, page name, channel and timestamp. Instances come from
 * create, which fills three fields, or from Builder, and a few fields can be changed later through
 * setters. writeToParcel flattens the fields in a fixed order so the object can be placed in an
 * Intent or Bundle.
 */
package com.velreren.qyreact.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.velreren.qyreact.utils.BundleInfo;

public class HostParamsParcel implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel hands the
     * parcel to the private Parcel constructor and newArray only sizes an empty array.
     */
    public final static Parcelable.Creator<HostParamsParcel> CREATOR = new Creator<HostParamsParcel>() {
        @Override
        public HostParamsParcel createFromParcel(Parcel source) {
            return new HostParamsParcel(source);
        }

        @Override
        public HostParamsParcel[] newArray(int size) {
            return new HostParamsParcel[size];
        }
    };
    private String appId;
    private String bundleName;

    private boolean cacheEnabled;
    private boolean preload;

    private BundleInfo bundleInfo;

    private String bundleVersion;

    private Bundle extras;

    private String pageName;

    private String channel;

    private long timestamp;

    private int status;

    private String serverHost;

    /**
     * Fills only appId, bundleName and cacheEnabled; every other field keeps its Java default
     * (null, false or 0) until a setter assigns it, e.g. create(id, name, true) leaves pageName
     * null.
     */
    public static HostParamsParcel create(String appId, String bundle, boolean useCache) {
        HostParamsParcel pc = new HostParamsParcel();
        pc.appId = appId;
        pc.bundleName = bundle;
        pc.cacheEnabled = useCache;

        return pc;
    }

    /**
     * Kept private so instances come only from create, Builder.build or CREATOR.
     */
    private HostParamsParcel() {

    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The dev server a bundle is to be loaded from; null loads the local bundle.
     */
    public String getServerHost() {
        return serverHost;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getChannel() {
        return channel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPageName() {
        return pageName;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public String getBundleVersion() {
        return bundleVersion;
    }


    public Bundle getExtras() {
        return extras;
    }

    /**
     * Copies each builder value at build time, so later with* calls on the same builder do not
     * change this instance, though the extras Bundle object itself is shared by reference.
     */
    private HostParamsParcel(Builder builder) {

        appId = builder.appId;
        bundleName = builder.bundleName;
        setCacheEnabled(builder.cacheEnabled);
        bundleVersion = builder.bundleVersion;
        setExtras(builder.extras);
        setPageName(builder.pageName);
        setBundleInfo(builder.bundleInfo);
        channel = builder.channel;
        timestamp = builder.timestamp;

    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Parcel data is positional: appId, bundleName, the cache flag as 1 or 0, bundleVersion,
        // extras, pageName, channel, timestamp and bundleInfo have to be read back in exactly this
        // order, so a field added here needs the same position on the reading side.
        dest.writeString(appId);
        dest.writeString(bundleName);
        dest.writeInt(cacheEnabled ? 1 : 0);
        dest.writeString(bundleVersion);
        dest.writeBundle(extras);
        dest.writeString(pageName);
        dest.writeString(channel);
        dest.writeLong(timestamp);
        dest.writeParcelable(bundleInfo, flags);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isPreload() {
        return preload;
    }

    public BundleInfo getBundleInfo() {
        return bundleInfo;
    }

    public void setBundleInfo(BundleInfo bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    private HostParamsParcel(Parcel source) {

    }

    /**
     * Fluent builder: each with* method assigns one field and returns the same builder so calls
     * chain; build can be called repeatedly, each call creating a new HostParamsParcel from the
     * current values.
     */
    public static final class Builder {
        private String appId;
        private String bundleName;
        private boolean cacheEnabled;
        private BundleInfo bundleInfo;
        private String bundleVersion;
        private Bundle extras;
        private String pageName;
        private String channel;
        private long timestamp;

        public Builder() {
        }

        public Builder withAppId(String val) {
            appId = val;
            return this;
        }


        public Builder withBundleName(String val) {
            bundleName = val;
            return this;
        }


        public Builder withPageName(String val) {
            pageName = val;
            return this;
        }

        public Builder withCacheEnabled(boolean val) {
            cacheEnabled = val;
            return this;
        }

        public Builder withExtras(Bundle val) {
            extras = val;
            return this;
        }

        public HostParamsParcel build() {
            return new HostParamsParcel(this);
        }
    }


}
