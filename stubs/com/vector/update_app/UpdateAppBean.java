package com.vector.update_app;

import java.io.Serializable;

/**
 * Stand-in for the update_app library's update info (the library is not served by any registry):
 * what the update check found.
 */
public class UpdateAppBean implements Serializable {
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private String targetSize;
    private boolean constraint;
    private String newMd5;
    private String targetPath;
    private HttpManager httpManager;

    public boolean isUpdate() { return "Yes".equals(update); }
    public UpdateAppBean setUpdate(String update) { this.update = update; return this; }
    public String getNewVersion() { return newVersion; }
    public UpdateAppBean setNewVersion(String newVersion) { this.newVersion = newVersion; return this; }
    public String getApkFileUrl() { return apkFileUrl; }
    public UpdateAppBean setApkFileUrl(String apkFileUrl) { this.apkFileUrl = apkFileUrl; return this; }
    public String getUpdateLog() { return updateLog; }
    public UpdateAppBean setUpdateLog(String updateLog) { this.updateLog = updateLog; return this; }
    public String getTargetSize() { return targetSize; }
    public UpdateAppBean setTargetSize(String targetSize) { this.targetSize = targetSize; return this; }
    public boolean isConstraint() { return constraint; }
    public UpdateAppBean setConstraint(boolean constraint) { this.constraint = constraint; return this; }
    public String getNewMd5() { return newMd5; }
    public UpdateAppBean setNewMd5(String newMd5) { this.newMd5 = newMd5; return this; }
    public String getTargetPath() { return targetPath; }
    public void setTargetPath(String targetPath) { this.targetPath = targetPath; }
    public HttpManager getHttpManager() { return httpManager; }
    public void setHttpManager(HttpManager httpManager) { this.httpManager = httpManager; }
}
