package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the player core's movie parameters (the native player SDK is a device-side host
 * served by no registry): the fields the programs manager sends.
 */
public class MctoPlayerMovieParams {
    public int type;
    public String tvid;
    public String vid;
    public long cupid_vvid;
    public long start_time;
    public String filename;
    public boolean is_charge;
    public boolean is_video_offline;
    public String vrs_param;
    public String vrs_vd_data;
    public String extend_info;
    public MctoPlayerMovieSetting player_movie_setting;
}
