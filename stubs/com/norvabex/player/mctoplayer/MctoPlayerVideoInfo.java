package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): the prepared video's ids.
 */
public class MctoPlayerVideoInfo {
    public String albumid;
    public String tvid;
}
