package com.iqiyi.commom.entity;

import com.iqiyi.pushservice.PushType;

/**
 * A channel the SDK supports, with its priority and the channel's id on the server, and the objects
 * that start it and handle its token.
 */
public class ChannelEntity {
    public final PushType pushType;
    public final int priority;
    public final int channelId;
    public final Object channelImpl;
    public final Object tokenImpl;

    public ChannelEntity(PushType pushType, int priority, int channelId, Object channelImpl, Object tokenImpl) {
        this.pushType = pushType;
        this.priority = priority;
        this.channelId = channelId;
        this.channelImpl = channelImpl;
        this.tokenImpl = tokenImpl;
    }
}
