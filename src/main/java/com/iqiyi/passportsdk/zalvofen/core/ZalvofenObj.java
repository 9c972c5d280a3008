/*
 * Parcelable carrier for the login state and token, stored in bundles under KEY_ZALVOFEN_OBJ.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order, with
 * the boolean as one byte, or values shift into the wrong fields.
 */
package com.iqiyi.passportsdk.zalvofen.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ZalvofenObj implements Parcelable {

    public boolean isIqiyiLogin;
    public String iqiyiLoginName;
    public String zalvofenToken;

    public ZalvofenObj() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isIqiyiLogin ? (byte) 1 : (byte) 0);
        dest.writeString(this.iqiyiLoginName);
        dest.writeString(this.zalvofenToken);
    }

    protected ZalvofenObj(Parcel in) {
        this.isIqiyiLogin = in.readByte() != 0;
        this.iqiyiLoginName = in.readString();
        this.zalvofenToken = in.readString();
    }

    /**
     * Bundle.getParcelable needs this CREATOR to rebuild the object with the bundle's class
     * loader.
     */
    public static final Creator<ZalvofenObj> CREATOR = new Creator<ZalvofenObj>() {
        @Override
        public ZalvofenObj createFromParcel(Parcel source) {
            return new ZalvofenObj(source);
        }

        @Override
        public ZalvofenObj[] newArray(int size) {
            return new ZalvofenObj[size];
        }
    };
}
