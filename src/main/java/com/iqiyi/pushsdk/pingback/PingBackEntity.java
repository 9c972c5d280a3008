package com.iqiyi.pushsdk.pingback;

/**
 * What a push pingback reports: the message id, the channel type and the message.
 */
public class PingBackEntity {
    public final String msgId;
    public final String sdkType;
    public final String message;

    public PingBackEntity(String msgId, String sdkType, String message) {
        this.msgId = msgId;
        this.sdkType = sdkType;
        this.message = message;
    }
}
