package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): playback settings.
 */
public class MctoPlayerSettings {
    public boolean skip_titles;
    public boolean skip_trailer;
    public boolean adaptive_bitstream;
    public int subtitle_lang;
    public int subtitle_render;
    public String decoder_type;
}
