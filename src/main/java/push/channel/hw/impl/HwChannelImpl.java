package push.channel.hw.impl;

/**
 * The token object of the Huawei channel; HwPushManager does its work.
 */
public class HwChannelImpl {
}
