package com.iqiyi.commom.channel;

/**
 * The channel object of the vendor channels (Xiaomi, OPPO, vivo, Flyme); their work is done by
 * their managers, which ChannelPushManager calls.
 */
public class ThirdPartyChannelImpl {
}
