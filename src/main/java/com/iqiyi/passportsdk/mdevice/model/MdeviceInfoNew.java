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

    // ---- the primary-device page's reading of master/trust ----
    /**
     * 1: this device is the account's primary device; 2: this device is another account's
     * primary device; 3: another device is the account's primary one; 4: both of 2 and 3;
     * 0: no primary device.
     */
    public int getDeviceType() {
        if (master == null) {
            return 0;
        }
        if (master.accountState == 1) {
            return 1;
        }
        if (master.accountState == 2) {
            return master.deviceState == 2 ? 4 : 3;
        }
        return master.deviceState == 2 ? 2 : 0;
    }

    /** The account whose primary device this device is (type 2). */
    public String getOccupyingAccount() {
        return master == null ? null : master.userName;
    }

    /** The name of the account's primary device (types 3, 4). */
    public String getPrimaryDeviceName() {
        return master == null ? null : master.deviceName;
    }

    /** This device made the account's primary device (type 1), or the account left with none. */
    public void setPrimaryDeviceOpened(boolean opened) {
        if (master == null) {
            master = new MasterBean();
        }
        master.accountState = opened ? 1 : 0;
        master.deviceState = opened ? 1 : 0;
    }

    public void setDeviceProtectOpened(boolean opened) {
        if (trust == null) {
            trust = new TrustBean();
        }
        trust.deviceProtectStatus = opened ? 1 : 0;
    }
}
