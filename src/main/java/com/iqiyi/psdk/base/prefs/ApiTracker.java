package com.iqiyi.psdk.base.prefs;

/**
 * Times one passport API call of a page: begin when it is sent, end with the answer's code and
 * message; the call, its time and result go to the passport log.
 */
public class ApiTracker {

    private String page;
    private String api;
    private long startTime;

    public static ApiTracker obtain() {
        return new ApiTracker();
    }

    public void begin(String page, String api) {
        this.page = page;
        this.api = api;
        this.startTime = System.currentTimeMillis();
    }

    public void end(String code, String msg) {
        long elapsed = System.currentTimeMillis() - startTime;
        PassportLog.log("ApiTracker", page + " " + api + " " + elapsed + "ms: " + code + " " + msg);
    }
}
