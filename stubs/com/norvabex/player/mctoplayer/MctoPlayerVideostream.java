/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

public class MctoPlayerVideostream {
    public int bitstream;
    public int hdr_type;
    public String extend_info;
}
