package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the player core's video stream choice (native player SDK, served by no registry).
 */
public class MctoPlayerVideostream {
    public int bitstream;
    public int hdr_type;
    public String extend_info;
}
