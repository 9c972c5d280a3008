/*
 * A single enum constant stores the one PushTypeImplement given to setPtImplement and forwards
 * start and stop requests to it. Until one is set, starting logs and returns, and stopping does
 * nothing. Message parsing goes straight to PushMessage.parse without the implementation.
 */
package com.iqiyi.pushservice;

import android.content.Context;

import com.iqiyi.commom.entity.ChannelEntity;
import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.commom.model.PushMessage;

import java.util.HashMap;
import java.util.List;

/**
 * Starts and stops the chosen channels through the implementation that KPush registers.
 */
public enum PushTypeUtils {
    INSTANCE;

    public interface PushTypeImplement {
        HashMap<Integer, ChannelEntity> getSupportEntities();

        boolean isSupportedPushType(PushType type);

        void startWork(Context context, PushType type);

        void stopWork(Context context);
    }

    /**
     * Stays null until setPtImplement is called, and a later call replaces the earlier
     * implementation.
     */
    private PushTypeImplement ptImplement;

    public void setPtImplement(PushTypeImplement implement) {
        ptImplement = implement;
    }

    /**
     * Starts each supported type of the list; unsupported ones are logged and skipped.
     */
    public void startPushService(Context context, List<PushType> pushTypes) {
        // If the implementation, the context or the list is null, the whole call stops and no type
        // starts. An empty list simply starts nothing.
        if (ptImplement == null || context == null || pushTypes == null) {
            LogUtils2.info("PushTypeUtils", "startPushService: no implementation or context");
            return;
        }
        for (PushType type : pushTypes) {
            if (ptImplement.isSupportedPushType(type)) {
                ptImplement.startWork(context, type);
            } else {
                LogUtils2.info("PushTypeUtils", "unsupported push type " + type);
            }
        }
    }

    public void stopPushService(Context context) {
        if (ptImplement != null && context != null) {
            ptImplement.stopWork(context);
        }
    }

    public PushMessage parseMessage(String content, PushType pushType, int messageType) {
        return PushMessage.parse(content, pushType, messageType);
    }
}
