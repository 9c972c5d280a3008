/*
 * Module bean carrying a Context and a callback, tagging its action with module flags. Only the
 * inherited fields cross a Parcel; context and callback are not written, so they are null on the
 * receiving side.
 */
package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class FingerPrintExBean extends ModuleBean implements Parcelable {

    /**
     * 全局Context
     */
    public Context context;

    /**
     * 回调
     */
    public FingerPrintCallback callback;

    public FingerPrintExBean(int a) {
        if (hasReservedBits(a)) {
            this.action = a;
        } else {
            // Without flags the default 0x2c00000 is added, so action 5 becomes 0x2c00005 and
            // getAction still returns 5.
            this.action = a | 0x2c00000;
        }
    }

    private boolean hasReservedBits(int a) {
        // ~0x3fffff keeps the top ten bits; only a positive masked value counts as carrying flags.
        return (a & ~0x3fffff) > 0;
    }

    public static final Parcelable.Creator<FingerPrintExBean> CREATOR = new Parcelable.Creator<FingerPrintExBean>() {
        public FingerPrintExBean createFromParcel(Parcel source) {
            return new FingerPrintExBean(source);
        }

        public FingerPrintExBean[] newArray(int size) {
            return new FingerPrintExBean[size];
        }
    };

    protected FingerPrintExBean(Parcel in) {
        super(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
