package com.iqiyi.mall.player;

/**
 * What FFPlayerView is to play: the video's tvid, set by the content and prize viewers.
 */
public class FFPlayerParams {

    private String tvid;

    public String getTvid() {
        return tvid;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }
}
