package com.iqiyi.biologicalprobe.bean;

import android.content.Context;

/**
 * Process-wide values of the probe: the context it was started with, the app's ids and the user.
 */
public class BioCacheManager {
    private static final BioCacheManager instance = new BioCacheManager();
    private Context application;
    private String appId;
    private String appKey;
    private String ptid;
    private String uid;
    private String dfp;

    public static BioCacheManager getInstance() {
        return instance;
    }

    public Context getApplication() {
        return application;
    }

    public void setApplication(Context application) {
        this.application = application;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getPtid() {
        return ptid;
    }

    public void setPtid(String ptid) {
        this.ptid = ptid;
    }

    /**
     * The agent type sent with a verification: the ptid the app set, else the app id.
     */
    public String getAgentType() {
        return ptid != null && ptid.length() > 0 ? ptid : appId;
    }

    public void setUser(String uid, String dfp) {
        this.uid = uid;
        this.dfp = dfp;
    }

    public String getUid() {
        return uid;
    }

    public String getDfp() {
        return dfp;
    }
}
