package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone area of the area-code list: its name, its code (e.g. "86") and the pinyin the list is
 * sorted and indexed by. Handed back from the area picker as the "region" extra.
 */
public class Region implements Parcelable {

    public String regionName;
    public String regionCode;
    public String pinyin;

    public Region(String regionName, String regionCode, String pinyin) {
        this.regionName = regionName;
        this.regionCode = regionCode;
        this.pinyin = pinyin;
    }

    protected Region(Parcel in) {
        regionName = in.readString();
        regionCode = in.readString();
        pinyin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regionName);
        dest.writeString(regionCode);
        dest.writeString(pinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
