package com.iqiyi.passportsdk.mdevice.model;

/**
 * The account's primary-device state: the primary device, the online-device limit and the
 * device protection switch.
 */
public class MdeviceInfoNew {
    public String code;
    public String msg;
    public MasterBean master;
    public OnlineBean online;
    public TrustBean trust;
    public DataBean data;

    public static class MasterBean {
        public int accountState;
        public int deviceState;
        public String deviceName;
        public String userName;
    }

    public static class OnlineBean {
        public int isOverLimit;
    }

    public static class TrustBean {
        public int deviceProtectStatus;
    }

    /** The account's primary device, set when the reply has data. */
    public static class DataBean {
        public String mdeviceId;
    }
}
