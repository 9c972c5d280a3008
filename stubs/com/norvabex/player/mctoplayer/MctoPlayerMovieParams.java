/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

public class MctoPlayerMovieParams {
    public int type;
    public String tvid;
    public String vid;
    public String filename;
    public boolean is_charge;
    public MctoPlayerMovieSetting player_movie_setting;
    public long start_time;
    public String extend_info;
    public long cupid_vvid;
}
