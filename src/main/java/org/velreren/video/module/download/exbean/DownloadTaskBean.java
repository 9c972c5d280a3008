package org.velreren.video.module.download.exbean;

/**
 * A file task as the connectors download it: where from (download url, the id first), where to
 * (download path, written through the downloading path), its sizes and its error.
 */
public interface DownloadTaskBean extends TaskBean, Cloneable {
    String getFileName();

    String getDownloadUrl();

    void setDownloadUrl(String url);

    String getDownloadPath();

    /** The file the bytes go to while the download runs. */
    String getDownloadingPath();

    long getFileSzie();

    void setFileSize(long fileSize);

    long getCompleteSize();

    void setCompleteSize(long completeSize);

    void setSpeed(long speed);

    void setErrorCode(String errorCode);

    void setErrorInfo(String errorInfo);

    Object clone() throws CloneNotSupportedException;
}
