/*
 * Carries plugin center request fields between modules and across processes as a Parcelable.
 * writeToParcel writes the fields after the ModuleBean part, and the Parcel constructor reads them
 * back in exactly that order, so the two must change together. CREATOR rebuilds beans from a
 * Parcel.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class PluginCenterExBean extends ModuleBean implements Parcelable {
    public int sourceType;
    public int requestCode;
    public String target;
    public String source;
    public boolean enabled;
    public String message;
    public Intent intent;
    /**
     * Given this class's loader so that Parcelables nested in the bundle can be resolved when it
     * is read back.
     */
    private Bundle extras4 = new Bundle(PluginCenterExBean.class.getClassLoader());

    static {
        new Pools.SynchronizedPool<>(20);
    }

    protected PluginCenterExBean(Parcel source) {
        super(source);
        sourceType = source.readInt();
        requestCode = source.readInt();
        target = source.readString();
        this.source = source.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        enabled = source.readInt() == 1;
        message = source.readString();
        intent = source.readParcelable(Intent.class.getClassLoader());
        extras4 = source.readBundle(PluginCenterExBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(sourceType);
        dest.writeInt(requestCode);
        dest.writeString(target);
        dest.writeString(source);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(message);
        dest.writeParcelable(intent, flags);
        dest.writeBundle(extras4);
    }


    /**
     * Parcelable requires this static field named CREATOR in order to unmarshal the class.
     */
    public static final Creator<PluginCenterExBean> CREATOR = new Creator<PluginCenterExBean>() {
        @Override
        public PluginCenterExBean createFromParcel(Parcel source) {
            return new PluginCenterExBean(source);
        }

        @Override
        public PluginCenterExBean[] newArray(int size) {
            return new PluginCenterExBean[size];
        }
    };
}
