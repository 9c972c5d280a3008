package org.velreren.video.module.download.exbean;

/**
 * What the download queue reads from any download record (video or file).
 */
public interface DownloadCube {
    String getId();

    int getType();

    int getStatus();

    String getDownloadUrl();

    String getDownloadPath();

    String getDownloadingPath();

    String getSaveDir();

    String getFileName();

    long getFileSzie();

    long getSpeed();

    int getDownWay();

    int getNeeddel();

    int getPauseReason();

    boolean isAllowInMobile();

    boolean autoNextTaskWhenError();

    boolean isNeedForeground();

    boolean recoverToDoStatus();
}
