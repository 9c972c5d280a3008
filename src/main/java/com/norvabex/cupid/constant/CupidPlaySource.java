package com.norvabex.cupid.constant;

/**
 * CupidPlaySource is playback source of current video.
 */
public enum CupidPlaySource {

    /**
     * Normal
     */
    PLAY_SOURCE_NORNAL(0),
    /**
     * Playback from paopao
     */
    PLAY_SOURCE_PAOPAO(1),
    /**
     * Playback from hot channel
     */
    PLAY_SOURCE_HOT_CHANNEL(2),
    /**
     * Playback from UGC live
     */
    PLAY_SOURCE_UGC_LIVE(3),
    /**
     * Carousel source
     */
    PLAY_SOURCE_CAROUSEL_STATION(4),
    /**
     * Playback from individual qishow app
     */
    PLAY_SOURCE_QISHOW_INDIVIDUAL_APP(5),
    /**
     * Playback from mini player
     */
    PLAY_SOURCE_MINI_PLAYER(6),
    /**
     * Playback from entertainment news
     */
    PLAY_SOURCE_ENTERTAINMENT_TRAIN(7),
    /**
     * Playback from information news
     */
    PLAY_SOURCE_INFORMATION_TRAIN(8),
    /**
     * Playback from movie ticket
     */
    PLAY_SOURCE_MOVIE_TICKET(9),
    /**
     * Playback in external links
     */
    PLAY_SOURCE_EXTERNAL_RESOURCE(10),
    /**
     * Playback from guess you like
     */
    PLAY_SOURCE_GUESS_YOU_LIKE(11),
    /**
     * Playback from subscription list
     */
    PLAY_SOURCE_SUBSCRIPTION(12),
    /**
     * Playback from push message
     */
    PLAY_SOURCE_PUSH_MESSAGE(13),
    /**
     * Playback from native video
     */
    PLAY_SOURCE_NATIVE_VIDEO(14),
    /**
     * Playback from equipment switch
     */
    PLAY_SOURCE_EQUIPMENT_SWITCH(15),
    /**
     * Playback from information channel
     */
    PLAY_SOURCE_INFORMATION_CHANNEL(16),
    /**
     * Playback from game live
     */
    PLAY_SOURCE_GAME_LIVE(17),
    /**
     * Playback from spring festival live
     */
    PLAY_SOURCE_SPRING_FESTIVAL_LIVE(18),
    /**
     * Playback from entertainment channel
     */
    PLAY_SOURCE_ENTERTAINMENT_CHANNEL(19),
    /**
     * Playback from funny channel
     */
    PLAY_SOURCE_FUNNY_CHANNEL(20),
    /**
     * Playback from lohas channel
     */
    PLAY_SOURCE_LOHAS_CHANNEL(21),
    /**
     * Playback from mother and baby channel
     */
    PLAY_SOURCE_MOTHER_AND_BABY_CHANNEL(22),
    /**
     * Playback from episode feature channel
     */
    PLAY_SOURCE_EPISODE_FEATURE_CHANNEL(23),
    /**
     * Playback from original channel
     */
    PLAY_SOURCE_ORIGINAL_CHANNEL(24),
    /**
     * Playback from lifestype channel
     */
    PLAY_SOURCE_LIFESTYPE_CHANNEL(25),
    /**
     * Playback from music channel
     */
    PLAY_SOURCE_MUSIC_CHANNEL(26),
    /**
     * Playback from fashion channel
     */
    PLAY_SOURCE_FASHION_CHANNEL(27),
    /**
     * Playback from vehicle channel
     */
    PLAY_SOURCE_VEHICLE_CHANNEL(28),
    /**
     * Playback from tourism channel
     */
    PLAY_SOURCE_TOURISM_CHANNEL(29),
    /**
     * Playback from technology channel
     */
    PLAY_SOURCE_TECHNOLOGY_CHANNEL(30),
    /**
     * Playback from economic channel
     */
    PLAY_SOURCE_ECONOMIC_CHANNEL(31),
    /**
     * Playback from military channel
     */
    PLAY_SOURCE_MILITARY_CHANNEL(32),
    /**
     * Playback from health channel
     */
    PLAY_SOURCE_HEALTH_CHANNEL(33),
    /**
     * Playback from game channel
     */
    PLAY_SOURCE_GAME_CHANNEL(34),
    /**
     * Playback from qishow plugin
     */
    PLAY_SOURCE_QISHOW_PLUGIN(35),
    /**
     * Playback from local station short video
     */
    PLAY_SOURCE_LOCAL_STATION_SHORT_VIDEO(36),
    /**
     * Playback from video hall
     */
    PLAY_SOURCE_VIDEO_HALL(37),
    /**
     * Playback from TV projection screen
     */
    PLAY_SOURCE_TV_PROJECTION_SCREEN(40),
    /**
     * Playback from movie channel focus
     */
    PLAY_SOURCE_MOVIE_CHANNEL_FOCUS(41),
    /**
     * Playback from TV carousel
     */
    PLAY_SOURCE_TV_CAROUSEL_STATION(1024),
    /**
     * Playback from paopao short video
     */
    PLAY_SOURCE_PAOPAO_SHORT_VIDEO(2048),
    /**
     * Playback from hot channel short video
     */
    PLAY_SOURCE_HOT_CHANNEL_SHORT_VIDEO(2049)
    ;

    /**
     * Codes are not contiguous. 38 and 39 are unused, and the list jumps to 1024, 2048 and 2049.
     * From PLAY_SOURCE_TV_PROJECTION_SCREEN on, the code therefore no longer equals the ordinal.
     * Mapping a code back to a constant must compare value() against each constant. Indexing
     * values() with the code gives the wrong constant or goes out of bounds, for example for 1024.
     */
    private int value;
    /**
     * Each constant gets its own code. The constructor keeps it unchanged, and nothing checks that
     * codes are unique.
     */
    CupidPlaySource(int value) {
        this.value = value;
    }

    /**
     * Returns the raw int code. Parameters such as CupidEpisodeParam's playSource hold this int,
     * not the enum.
     */
    public int value() {
        return this.value;
    }



}
