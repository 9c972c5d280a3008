package com.qualafen.crashreporter.bean;

/**
 * The statistics sent with a crash report as URL parameters; null values are left out.
 */
public class RnJsErrorStatistics {
    public final String crashId;
    /** "1" when the network is off, "0" otherwise. */
    public final String networkOff;
    public final String crashType;
    public final String bizId;
    public final String bizVersion;
    public final String module;
    /** Base URL of the report server. */
    public final String website;

    public RnJsErrorStatistics(String crashId, String networkOff, String crashType, String bizId,
                               String bizVersion, String module, String website) {
        this.crashId = crashId;
        this.networkOff = networkOff;
        this.crashType = crashType;
        this.bizId = bizId;
        this.bizVersion = bizVersion;
        this.module = module;
        this.website = website;
    }
}
