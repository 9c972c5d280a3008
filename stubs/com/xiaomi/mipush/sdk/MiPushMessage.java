package com.xiaomi.mipush.sdk;

/**
 * Stand-in for the Xiaomi push message (vendor SDK, a host): its content.
 */
public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
