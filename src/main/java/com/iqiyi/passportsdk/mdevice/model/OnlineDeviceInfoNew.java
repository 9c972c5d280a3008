/*
 * Holds the online-device answer and carries it across an Android Parcel field by field, so it can
 * travel inside a Bundle. The Parcel constructor reads in exactly the order writeToParcel writes:
 * code, msg, maxNum, a device count, then fourteen values for each device. The two methods must
 * change together, or every later field is read out of place. A null device list is written as
 * count -1 and read back as null, while an empty list comes back as an empty list.
 */
package com.iqiyi.passportsdk.mdevice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's online devices: the list and how many may be online at once.
 */
public class OnlineDeviceInfoNew implements Parcelable {
    public String code;
    public String msg;
    public int maxNum;
    public List<Device> deviceList;

    public static class Device {
        public String deviceId;
        public String deviceName;
        public String deviceType;
        public String platform;
        public String picUrl;
        public int agentType;
        public String lastVisitTime;
        public String lastVisitLocation;
        public String lastLoginTime;
        public String lastLoginLocation;
        public int isPlaying;
        public int isOnline;
        public int isMaster;
        public int isCurrent;
    }

    // ---- handed to the add-trusted-device dialog in its arguments ----
    public OnlineDeviceInfoNew() {
    }

    protected OnlineDeviceInfoNew(Parcel in) {
        code = in.readString();
        msg = in.readString();
        maxNum = in.readInt();
        // The count is -1 only for a null list, so only a non-negative count creates a list; a
        // count of 0 gives an empty list rather than null.
        int size = in.readInt();
        if (size >= 0) {
            deviceList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Each device is read in the same fourteen-value order it is written, with strings
                // and ints mixed; reordering either side shifts every later read.
                Device d = new Device();
                d.deviceId = in.readString();
                d.deviceName = in.readString();
                d.deviceType = in.readString();
                d.platform = in.readString();
                d.picUrl = in.readString();
                d.agentType = in.readInt();
                d.lastVisitTime = in.readString();
                d.lastVisitLocation = in.readString();
                d.lastLoginTime = in.readString();
                d.lastLoginLocation = in.readString();
                d.isPlaying = in.readInt();
                d.isOnline = in.readInt();
                d.isMaster = in.readInt();
                d.isCurrent = in.readInt();
                deviceList.add(d);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeInt(maxNum);
        // -1 lets the reader tell a null list from an empty one; a list of two devices writes 2
        // here, followed by 28 values.
        dest.writeInt(deviceList == null ? -1 : deviceList.size());
        if (deviceList != null) {
            for (Device d : deviceList) {
                dest.writeString(d.deviceId);
                dest.writeString(d.deviceName);
                dest.writeString(d.deviceType);
                dest.writeString(d.platform);
                dest.writeString(d.picUrl);
                dest.writeInt(d.agentType);
                dest.writeString(d.lastVisitTime);
                dest.writeString(d.lastVisitLocation);
                dest.writeString(d.lastLoginTime);
                dest.writeString(d.lastLoginLocation);
                dest.writeInt(d.isPlaying);
                dest.writeInt(d.isOnline);
                dest.writeInt(d.isMaster);
                dest.writeInt(d.isCurrent);
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name when it rebuilds the object, and it calls the
     * Parcel constructor.
     */
    public static final Creator<OnlineDeviceInfoNew> CREATOR = new Creator<OnlineDeviceInfoNew>() {
        @Override
        public OnlineDeviceInfoNew createFromParcel(Parcel in) {
            return new OnlineDeviceInfoNew(in);
        }

        @Override
        public OnlineDeviceInfoNew[] newArray(int size) {
            // The framework gets an array of the requested size whose elements start as null.
            return new OnlineDeviceInfoNew[size];
        }
    };
}
