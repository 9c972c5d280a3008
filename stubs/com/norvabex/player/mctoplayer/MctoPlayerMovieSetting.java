package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the player core's movie setting (the native player SDK is a device-side host served
 * by no registry): the chosen bitstream and audio track.
 */
public class MctoPlayerMovieSetting {
    public MctoPlayerVideostream bitstream;
    public MctoPlayerAudioTrackLanguage audiotrack_lang;
}
