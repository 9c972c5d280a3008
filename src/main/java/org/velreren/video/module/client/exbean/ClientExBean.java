/*
 * Carries a ModuleBean plus one extra Bundle across Parcel boundaries, writing the superclass
 * fields first and the Bundle last.
 */
package org.velreren.video.module.client.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;


public class ClientExBean extends ModuleBean implements Parcelable {
    /**
     * Built with this class's loader so that custom Parcelables inside it can be unmarshalled; the
     * Parcel constructor replaces this instance.
     */
    public Bundle extras3 = new Bundle(ClientExBean.class.getClassLoader());

    protected ClientExBean(Parcel in) {
        // Reads in the same order that writeToParcel writes: superclass fields, then the Bundle.
        // Swapping the two would misread the parcel.
        super(in);
        extras3 = in.readBundle(ClientExBean.class.getClassLoader());
    }

    public static final Creator<ClientExBean> CREATOR = new Creator<ClientExBean>() {
        @Override
        public ClientExBean createFromParcel(Parcel in) {
            return new ClientExBean(in);
        }

        @Override
        public ClientExBean[] newArray(int size) {
            return new ClientExBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(extras3);
    }
}
