package push.channel.im.impl;

/**
 * The channel object of the IM (Tigase) channel; ImPushServiceManager does its work.
 */
public class TigaseChannelImpl {
}
