/*
 * Parcelable message between modules: an int action whose top ten bits hold flags, a module name,
 * a legacy Parcelable payload and a key-value extras map. Writing and reading must follow the same
 * field order, and extras use the size-then-pairs layout that Parcel.readMap expects. Instances
 * can be reset and returned to a small shared pool.
 */
package org.velreren.video.module.icommunication;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import collection.map.KeyValueMap;

import java.util.Map;
import java.util.Set;

import org.velreren.video.module.utils.APMUtils;
import org.velreren.video.module.utils.LogUtils;
import org.velreren.video.module.v2.exception.MMRuntimeException;

/**
 * ModuleBean is used to transfer data by IPC.
 */
public class ModuleBean implements Parcelable {

    protected int action;

    /**
     * The top ten bits of action hold flags; the low 22 bits hold the action itself.
     */
    private final static int MODULE_TYPE_MASK = 0xFFC00000;

    protected String moduleName;

    @Deprecated
    private Parcelable mEventData;

    protected KeyValueMap<String, Object> extras = new KeyValueMap<>();

    public ModuleBean() {
    }

    public int getAction() {
        // For action 0x2c00005 this returns 5, while getFlags returns 0x2c00000.
        return action & ~MODULE_TYPE_MASK;
    }

    public int getFlags() {
        return action & MODULE_TYPE_MASK;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Deprecated
    public void setEventData(Parcelable data) {
        mEventData = data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ModuleBean{").append("mAction=").append(action).append(", ")
                .append("mExtra=").append(extras).append(", ")
                .append("mModuleName='").append(moduleName).append("', ")
                .append("mEventData=").append(mEventData).append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: action, moduleName, mEventData, then
        // extras.
        dest.writeInt(action);
        dest.writeString(moduleName);
        dest.writeParcelable(mEventData, flags);
        writeExtras(dest, extras);
    }

    public ModuleBean(Parcel in) {
        action = in.readInt();
        moduleName = in.readString();
        mEventData = in.readParcelable(ModuleBean.class.getClassLoader());
        try {
            // A failed map read is logged and reported rather than thrown, leaving extras with
            // whatever entries were read before the failure.
            in.readMap(extras, ModuleBean.class.getClassLoader());
        } catch (RuntimeException e) {
            LogUtils.e("MMV2_ModuleBean", "read from Parcel error !");
            APMUtils.reportBizException(new MMRuntimeException(e), "read from Parcel");
        }
    }

    void writeExtras(Parcel out, Map<String, Object> val) {
        if (val == null) {
            // -1 marks a null map; readMap treats a negative size as nothing to read.
            out.writeInt(-1);
            return;
        }

        Set<Map.Entry<String, Object>> entries = val.entrySet();
        out.writeInt(entries.size());

        for (Map.Entry<String, Object> e : entries) {
            out.writeValue(e.getKey());
            try {
                out.writeValue(e.getValue());
            } catch (RuntimeException er) {
                // Writing null in place of an unwritable value keeps the key and value pairs
                // aligned with the count already written.
                out.writeValue(null);
                LogUtils.e("MMV2_ModuleBean", "write to Parcel error !");
                APMUtils.reportBizException(new MMRuntimeException(er), "write to Parcel");
            }
        }
    }

    public static final Parcelable.Creator<ModuleBean> CREATOR =
            new Parcelable.Creator<ModuleBean>() {

                @Override
                public ModuleBean createFromParcel(Parcel source) {
                    return new ModuleBean(source);
                }

                @Override
                public ModuleBean[] newArray(int size) {
                    return new ModuleBean[size];
                }
            };


    /**
     * Keeps at most ten released instances; releases beyond that are dropped.
     */
    private static final Pools.SynchronizedPool<ModuleBean> pool = new Pools.SynchronizedPool<>(10);

    /**
     * Clears every field before release so a reused instance carries no old data; releasing an
     * instance already in the pool makes the pool throw IllegalStateException.
     */
    public static void recycle(ModuleBean moduleBean) {
        moduleBean.action = 0;
        moduleBean.moduleName = null;
        moduleBean.mEventData = null;
        moduleBean.extras.clear();
        pool.release(moduleBean);
    }
}
