/*
 * Wraps one pushed message's raw JSON text together with the channel type and message kind it
 * arrived with. Only parse sets the fields, and the getters only read them.
 */
package com.iqiyi.commom.model;

import com.iqiyi.commom.util.FileUtils2;
import com.iqiyi.pushservice.PushType;

import org.json.JSONObject;

/**
 * One message that a vendor channel delivered: its JSON content with the message id ("id") read out.
 */
public class PushMessage {
    /**
     * Stays empty when FileUtils2.parseJson returns null, so the getter does not hand back null
     * for unreadable content.
     */
    private String messageId = "";
    private String content;
    private PushType pushType;
    private int messageType;

    public static PushMessage parse(String content, PushType pushType, int messageType) {
        PushMessage message = new PushMessage();
        message.content = content;
        message.pushType = pushType;
        message.messageType = messageType;
        JSONObject obj = FileUtils2.parseJson(content);
        if (obj != null) {
            // optString gives an empty string when "id" is absent, so a missing id and unreadable
            // content both leave messageId empty.
            message.messageId = obj.optString("id");
        }
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public PushType getPushType() {
        return pushType;
    }

    public int getMessageType() {
        return messageType;
    }
}
