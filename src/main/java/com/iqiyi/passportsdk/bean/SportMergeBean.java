package com.iqiyi.passportsdk.bean;

/**
 * What a sports-account merge needs: the server's confirm token and type, the phone (as the server
 * knows it and as the user typed it) and the login type, service and auth code of the merge.
 */
public class SportMergeBean {
    public String mergeConfirmToken;
    public int mergeConfirmType;
    public int loginType;
    public int serviceId;
    public int requestType;
    public String authCode;
    public String cellPhoneNum;
    public String areaCode;
    public String userEnterPhoneNum;
    public String userEnterAreaCode;
}
