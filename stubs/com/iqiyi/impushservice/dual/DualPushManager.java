package com.iqiyi.impushservice.dual;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import push.manager.AuthParams;
import push.message.DualPushMessage;

/**
 * Stand-in for the IM SDK's dual-push holder (not in this project): keeps each dual-push message by
 * msgId until the server's decision removes it.
 */
public class DualPushManager {
    private final Map<Long, DualPushMessage> held = new ConcurrentHashMap<>();
    private volatile boolean connected;

    public DualPushManager(Context context, AuthParams authParams) {
    }

    public void onConnected() {
        connected = true;
    }

    public void onDisconnected() {
        connected = false;
    }

    public void onMessage(DualPushMessage message, byte[] frame) {
        held.put(message.msgId, message);
    }

    public DualPushMessage getMessage(long msgId) {
        return held.get(msgId);
    }

    public void removeMessage(long msgId) {
        held.remove(msgId);
    }
}
