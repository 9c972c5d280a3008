package com.iqiyi.sdk.cloud.upload.api.entity;

/**
 * Stand-in for the cloud upload SDK's upload request (what to upload, how, for whom) (the SDK is not served by any registry).
 * Plain fields with the getters and setters its callers use.
 */
public class UploadData implements java.io.Serializable {
    private String localfilePath;
    private String observerKey;
    private long fileSize;
    private int uploadStrategy;
    private String uid;
    private String logName;
    private String fileType;
    private String fileName;
    private boolean usingEdgeUpload;
    private int uploadServerPath;
    private String slideToken;
    private String shareType;
    private String shareExpire;
    private String fileId;
    private String fileDescription;
    private String extraLog;
    private String authToken;
    private String accessToken;
    private String role;
    private String fromType;
    private String deviceId;
    private String deviceFingerPrint;
    private String busiType;
    private String extraInfo;
    private String busiv;
    private String fromSource;
    private String netType;
    private String platform;
    private boolean PGC;

    public String getLocalfilePath() {
        return localfilePath;
    }

    public void setLocalfilePath(String localfilePath) {
        this.localfilePath = localfilePath;
    }

    public String getObserverKey() {
        return observerKey;
    }

    public void setObserverKey(String observerKey) {
        this.observerKey = observerKey;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getUploadStrategy() {
        return uploadStrategy;
    }

    public void setUploadStrategy(int uploadStrategy) {
        this.uploadStrategy = uploadStrategy;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isUsingEdgeUpload() {
        return usingEdgeUpload;
    }

    public void setUsingEdgeUpload(boolean usingEdgeUpload) {
        this.usingEdgeUpload = usingEdgeUpload;
    }

    public int getUploadServerPath() {
        return uploadServerPath;
    }

    public void setUploadServerPath(int uploadServerPath) {
        this.uploadServerPath = uploadServerPath;
    }

    public String getSlideToken() {
        return slideToken;
    }

    public void setSlideToken(String slideToken) {
        this.slideToken = slideToken;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareExpire() {
        return shareExpire;
    }

    public void setShareExpire(String shareExpire) {
        this.shareExpire = shareExpire;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public String getExtraLog() {
        return extraLog;
    }

    public void setExtraLog(String extraLog) {
        this.extraLog = extraLog;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceFingerPrint() {
        return deviceFingerPrint;
    }

    public void setDeviceFingerPrint(String deviceFingerPrint) {
        this.deviceFingerPrint = deviceFingerPrint;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    public String getBusiv() {
        return busiv;
    }

    public void setBusiv(String busiv) {
        this.busiv = busiv;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public boolean isPGC() {
        return PGC;
    }

    public void setPGC(boolean PGC) {
        this.PGC = PGC;
    }
}
