/*
 * Snapshots device, app and user fields once, in the constructor, so each report keeps the values
 * of the moment it was built and subclasses inherit them. AgentConfig values take precedence, with
 * Build fields as the fallback for OS version, brand and model. Fields read from the app context
 * (platform code, qyIdV2, memory) become empty when no context is set. Values read straight from
 * AgentConfig without a fallback are stored exactly as returned. Only patchVersion can change
 * after construction.
 */
package com.velreren.qyapm.agent.android.model;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velreren.qyapm.agent.config.AgentConfig;

import org.velreren.context.QyContext;
import org.velreren.context.utils.PlatformUtil;

/**
 * The fields every APM report starts with: platform, app, user, device and network, taken from the
 * agent's config and the app's context when the report is made.
 */
public class BaseModel {
    private final String platformId;
    private final String appId;
    private final String uid;
    private final String qyIdV2;
    private final String passportUid;
    private final String osVersion;
    private final String version;
    /**
     * The one mutable field: empty until setPatchId is called.
     */
    private String patchVersion = "";
    private final String arch;
    private final String mkey;
    private final String network;
    private final String brand;
    private final String uaModel;
    private final String cpu;
    private final String totalMemory;
    /**
     * Always empty; nothing here assigns it.
     */
    private final String tmemh = "";
    private final String grayKey;

    public BaseModel() {
        Context context = QyContext.getAppContext();
        // Without an app context this and the other context-based fields fall back to empty
        // strings.
        platformId = context == null ? "" : nonNull(PlatformUtil.getPlatformCode(context));
        appId = AgentConfig.getPackageName();
        uid = AgentConfig.getDeviceId();
        qyIdV2 = context == null ? "" : nonNull(QyContext.getQiyiIdV2(context));
        passportUid = AgentConfig.getUid();
        // An empty or null config value falls back to the system's release string.
        osVersion = TextUtils.isEmpty(AgentConfig.getOsVersion()) ? Build.VERSION.RELEASE : AgentConfig.getOsVersion();
        version = AgentConfig.getAppVersion();
        // The first ABI in the list is the device's preferred one; an empty list gives an empty
        // string.
        arch = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        mkey = AgentConfig.getAppKey();
        network = AgentConfig.getNetworkType();
        brand = TextUtils.isEmpty(AgentConfig.getManufacturer()) ? nonNull(Build.BRAND) : AgentConfig.getManufacturer();
        uaModel = TextUtils.isEmpty(AgentConfig.getModel()) ? nonNull(Build.MODEL) : AgentConfig.getModel();
        // Cores available to this runtime at construction, as a decimal string.
        cpu = String.valueOf(Runtime.getRuntime().availableProcessors());
        totalMemory = totalMemoryMb(context);
        grayKey = nonNull(QyContext.getGreyVersion());
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** The device's RAM in MB, "" when unknown. */
    private static String totalMemoryMb(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Bytes become MB by integer division, e.g. 3,221,225,472 gives "3072"; a zero total is
        // reported as unknown.
        return info.totalMem > 0 ? String.valueOf(info.totalMem / (1024 * 1024)) : "";
    }

    public String getPlatformId() { return platformId; }
    public String getAppId() { return appId; }
    public String getUid() { return uid; }
    public String getQyIdV2() { return qyIdV2; }
    public String getPassportUid() { return passportUid; }
    public String getOsVersion() { return osVersion; }
    public String getVersion() { return version; }
    public String getPatchVersion() { return patchVersion; }
    /**
     * A null argument is stored as empty, so getPatchVersion never returns null.
     */
    public void setPatchId(String patchId) { this.patchVersion = nonNull(patchId); }
    public String getArch() { return arch; }
    public String getMkey() { return mkey; }
    public String getNetwork() { return network; }
    public String getBrand() { return brand; }
    public String getUaModel() { return uaModel; }
    public String getCpu() { return cpu; }
    public String getTotalMemory() { return totalMemory; }
    public String getTmemh() { return tmemh; }
    public String getGrayKey() { return grayKey; }
}
