package com.iqiyi.pushservice;

/**
 * Receives each message that a push channel delivers.
 */
public interface IPushMessageHandler {
    void dispatchMessage(long msgId, int msgType, String msgData, long cmdData, boolean isStart, boolean isAgreePermission);
}
