package com.iqiyi.sdk.cloud.upload.api.entity;

/**
 * Stand-in for the cloud upload SDK's upload result (the stored file's id and addresses) (the SDK is not served by any registry).
 * Plain fields with the getters and setters its callers use.
 */
public class UploadResult implements java.io.Serializable {
    private String fileID;
    private String innerURL;
    private String swiftURL;
    private String shareURL;
    private String filePath;
    private String observerKey;
    private long uploadStartTime;
    private long uploadEndTime;
    private long uploadSpeed;

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getInnerURL() {
        return innerURL;
    }

    public void setInnerURL(String innerURL) {
        this.innerURL = innerURL;
    }

    public String getSwiftURL() {
        return swiftURL;
    }

    public void setSwiftURL(String swiftURL) {
        this.swiftURL = swiftURL;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getObserverKey() {
        return observerKey;
    }

    public void setObserverKey(String observerKey) {
        this.observerKey = observerKey;
    }

    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(long uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public long getUploadEndTime() {
        return uploadEndTime;
    }

    public void setUploadEndTime(long uploadEndTime) {
        this.uploadEndTime = uploadEndTime;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(long uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }
}
