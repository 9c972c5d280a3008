package com.iqiyi.psdk.base.prefs;

/**
 * The verification step in progress as the login pingbacks report it: its type, page url and the
 * last error code and text; reset once a verify result has been reported.
 */
public class VerifyCodeDialog {

    private static final VerifyCodeDialog INSTANCE = new VerifyCodeDialog();

    private String btype = "";
    private String purl = "";
    private String errCode = "";
    private String errInfo = "";

    public static VerifyCodeDialog getInstance() {
        return INSTANCE;
    }

    public String getBtype() {
        return btype;
    }

    public String getPurl() {
        return purl;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrInfo() {
        return errInfo;
    }

    public void reset() {
        btype = "";
        purl = "";
        errCode = "";
        errInfo = "";
    }
}
