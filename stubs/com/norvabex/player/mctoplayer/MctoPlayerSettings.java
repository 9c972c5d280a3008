/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

public class MctoPlayerSettings {
    public boolean skip_titles;
    public boolean skip_trailer;
    public boolean adaptive_bitstream;
    public int subtitle_lang;
    public int subtitle_render;
    public String decoder_type;
}
