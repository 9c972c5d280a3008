package org.velreren.video.module.plugincenter.exbean.download;

import java.io.Serializable;

/**
 * The download of a plugin's file: where from and to, how far it got, and why it stopped.
 */
public class PluginDownloadObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String originalUrl;
    public String downloadUrl;
    public String downloadPath;
    public int currentStatus;
    public int reason;
    public long downloadedBytes;
    public long totalSizeBytes;
    public String errorCode;

    /** Why the download stopped: its error code, else its reason code. */
    public String getErrorReason() {
        return errorCode != null && errorCode.length() > 0 ? errorCode : String.valueOf(reason);
    }

    @Override
    public String toString() {
        return "PluginDownloadObject{" + downloadUrl + " -> " + downloadPath + ", " + downloadedBytes + "/"
                + totalSizeBytes + ", status=" + currentStatus + ", error=" + getErrorReason() + "}";
    }
}
