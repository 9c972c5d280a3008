/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

public class MctoPlayerMovieSetting {
    public MctoPlayerVideostream bitstream;
    public MctoPlayerAudioTrackLanguage audiotrack_lang;
}
