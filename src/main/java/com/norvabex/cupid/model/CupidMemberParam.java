package com.norvabex.cupid.model;

/**
 * The membership parameters of the user.
 */

public class CupidMemberParam {

    /**
     * Whether the user is a member.
     */
    private short vip;
    /**
     * The passport user ID of the user.
     */
    private String passportId;

    /**
     * The passport cookie of the user.
     */
    private String passportCookie;

    /**
     * The constructor for membership parameter
     */
    public CupidMemberParam(short vip, String passportId, String passportCookie) {
        // Values are stored as given with no checks. vip is a short, so any number is kept, and
        // null passport fields stay null.
        this.vip = vip;
        this.passportId = passportId;
        this.passportCookie = passportCookie;
    }

    /**
     * Plain accessors: each setter replaces one field, with no validation and no effect on the
     * others.
     */
    public String getPassportCookie() {
        return passportCookie;
    }

    public String getPassportId() {
        return passportId;
    }

    public short getVip() {
        return vip;
    }

    public void setPassportCookie(String passportCookie) {
        this.passportCookie = passportCookie;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public void setVip(short vip) {
        this.vip = vip;
    }
}
