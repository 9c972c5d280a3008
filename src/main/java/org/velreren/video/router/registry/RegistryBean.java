/*
 * Parcelable carrier for one registry entry: business id, plugin, sub id and four parameter
 * strings, each parameter string paired with a key-value map. The strings and the maps are written
 * to a Parcel in a fixed order that the Parcel constructor reads back in the same order; toString
 * delegates to RegistryBeanJson.
 */
package org.velreren.video.router.registry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class RegistryBean implements Parcelable {

    public String bizId;
    public String bizPlugin;

    public String bizSubId;//子ID
    public String bizParams;//业务参数
    public String bizDynamicParams;//动态参数
    public String bizExtendParams;//扩展参数
    public String bizStatistics;//统计参数

    /**
     * The maps start empty and are filled by RegistryBeanJson.fromJson; transient only affects
     * Java serialization, so they still travel through the Parcel.
     */
    public transient Map<String, String> bizParamsMap = new androidx.collection.ArrayMap<>();
    public transient Map<String, String> bizDynamicParamsMap = new androidx.collection.ArrayMap<>();
    public transient Map<String, String> bizExtendParamsMap = new androidx.collection.ArrayMap<>();
    public transient Map<String, String> bizStatisticsMap = new androidx.collection.ArrayMap<>();

    public RegistryBean() {
    }

    @Override
    public String toString() {
        return RegistryBeanJson.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in RegistryBean(Parcel); inserting or swapping
        // one field shifts every value read after it.
        dest.writeString(this.bizId);
        dest.writeString(this.bizPlugin);
        dest.writeString(this.bizSubId);
        dest.writeString(this.bizParams);
        dest.writeString(this.bizDynamicParams);
        dest.writeString(this.bizExtendParams);
        dest.writeString(this.bizStatistics);
        dest.writeMap(this.bizParamsMap);
        dest.writeMap(this.bizDynamicParamsMap);
        dest.writeMap(this.bizExtendParamsMap);
        dest.writeMap(this.bizStatisticsMap);
    }

    protected RegistryBean(Parcel in) {
        this.bizId = in.readString();
        this.bizPlugin = in.readString();
        this.bizSubId = in.readString();
        this.bizParams = in.readString();
        this.bizDynamicParams = in.readString();
        this.bizExtendParams = in.readString();
        this.bizStatistics = in.readString();
        // readMap adds into the maps already created by the field initializers, which run before
        // this constructor body.
        ClassLoader loader = RegistryBean.class.getClassLoader();
        in.readMap(this.bizParamsMap, loader);
        in.readMap(this.bizDynamicParamsMap, loader);
        in.readMap(this.bizExtendParamsMap, loader);
        in.readMap(this.bizStatisticsMap, loader);
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<RegistryBean> CREATOR = new Creator<RegistryBean>() {
        @Override
        public RegistryBean createFromParcel(Parcel source) {
            return new RegistryBean(source);
        }

        @Override
        public RegistryBean[] newArray(int size) {
            return new RegistryBean[size];
        }
    };
}
