package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the player core's audio track choice (native player SDK, served by no registry).
 */
public class MctoPlayerAudioTrackLanguage {
    public int lang;
    public int type;
    public int channel_type;
    public String extend_info;
}
