/*
 * init takes the app's BasicPushParam, and setPushType takes a list of PushType channels.
 * startWork needs a Context while stopWork takes none, and the interface itself enforces no order
 * among the calls.
 */
package com.iqiyi.pushservice;

import android.content.Context;

import java.util.List;

/**
 * The push SDK's entry: set up, choose channels, start and stop them.
 */
public interface IPush {
    void init(Context context, BasicPushParam param);

    boolean isSupportVivo();

    void setPermissionRequest(boolean isGranted, Object callback);

    @Deprecated
    void db(boolean debugEnable);

    void enableNotification(boolean isEnable);

    String getIqiyiToken(Context context);

    void setPushType(List<PushType> pushTypes);

    void setPECListener(Object listener);

    void initSpecifiedPush(PushType pushType);

    void startWork(Context context);

    void stopWork();

    List<PushType> getPushType();

    boolean isAresAccessible();
}
