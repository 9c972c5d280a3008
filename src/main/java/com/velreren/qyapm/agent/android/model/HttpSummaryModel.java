/*
 * Holds the totals of one period as fifteen text fields, each starting as an empty string and read
 * through its own getter. Every value here is a string, counts included, so any arithmetic on them
 * first needs parsing, and the default "" does not parse as a number.
 */
package com.velreren.qyapm.agent.android.model;

/**
 * The HTTP totals of a period: request, error and timeout counts and the worst hosts and paths.
 */
public class HttpSummaryModel extends BaseModel2 {
    /**
     * Like every other field in this class, this is a single string, so whatever it reports
     * arrives already formatted as text by the code that fills it.
     */
    private String cetT3 = "";
    private String cotT3 = "";
    private String erHost3 = "";
    private String erPath3 = "";
    private String hostIp = "";
    private String model = "";
    private String ntwk = "";
    private String osv = "";
    private String otHost3 = "";
    private String otPath3 = "";
    private String reqErT = "";
    private String reqOtT = "";
    private String reqT = "";
    private String stime = "";
    private String typeSu = "";

    public String getCetT3() {
        return cetT3;
    }

    public String getCotT3() {
        return cotT3;
    }

    public String getErHost3() {
        return erHost3;
    }

    public String getErPath3() {
        return erPath3;
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getModel() {
        return model;
    }

    public String getNtwk() {
        return ntwk;
    }

    public String getOsv() {
        return osv;
    }

    public String getOtHost3() {
        return otHost3;
    }

    public String getOtPath3() {
        return otPath3;
    }

    public String getReqErT() {
        return reqErT;
    }

    public String getReqOtT() {
        return reqOtT;
    }

    public String getReqT() {
        return reqT;
    }

    public String getStime() {
        return stime;
    }

    public String getTypeSu() {
        return typeSu;
    }
}
