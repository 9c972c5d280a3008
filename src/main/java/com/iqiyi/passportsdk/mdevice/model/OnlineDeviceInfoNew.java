package com.iqiyi.passportsdk.mdevice.model;

import java.util.List;

/**
 * The account's online devices: the list and how many may be online at once.
 */
public class OnlineDeviceInfoNew {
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
}
