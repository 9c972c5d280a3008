/*
 * Carries per-episode playback parameters in a mutable holder: the constructor takes ten values
 * and fills the rest with fixed defaults, and getters and setters read and replace single fields.
 * The start offset is stored twice, as a long and as an int copy cut from it at construction,
 * while its getter and setter both use the long field. No method checks its input for range or
 * null.
 */
package com.norvabex.cupid.model;

import com.norvabex.cupid.constant.CupidPlayAction;

public class CupidEpisodeParam {
    private String episodeId;
    private long lastVideoTimestamp;
    private int lastVideoVVId;
    private int pageType;
    private int playAction;
    private boolean isVipVideo;
    private boolean isOfflineVideo;
    private boolean isDownloading;
    private int playMode;
    private int playSource;
    private int playbackScene;
    private short userType;
    private int videoDefinition;
    /**
     * Int copy of the start offset, set only in the constructor and read by no method here.
     */
    private int videoStartOffset;
    /**
     * Long start offset behind getVideoStartOffset and setVideoStartOffset.
     */
    private long videoStartOffset2;

    /**
     * Argument order differs from field order, so callers must match this parameter list exactly;
     * all ten values are stored as given.
     */
    public CupidEpisodeParam(int pageType, int playbackScene, short userType,
                      boolean isOfflineVideo, boolean isDownloading, String episodeId,
                      long videoStartOffset2, int videoDefinition, int playSource, long lastVideoTimestamp) {

        this.pageType = pageType;
        this.playbackScene = playbackScene;
        this.userType = userType;
        this.isOfflineVideo = isOfflineVideo;
        this.isDownloading = isDownloading;

        this.episodeId = episodeId;
        this.videoStartOffset2 = videoStartOffset2;
        // The narrowing cast keeps only the low 32 bits, so 4294967396L (2^32 + 100) becomes 100
        // here while the long field keeps the full value.
        this.videoStartOffset = (int) videoStartOffset2;

        this.videoDefinition = videoDefinition;
        this.playSource = playSource;
        this.lastVideoTimestamp = lastVideoTimestamp;

        // Fields not in the parameter list start at fixed defaults: play action unknown, not VIP,
        // play mode 0 and last VV id 0; only setters can change them afterwards.
        this.playAction = CupidPlayAction.PLAY_ACTION_UNKNOWN.value();
        this.isVipVideo = false;
        this.playMode = 0;
        this.lastVideoVVId = 0;
    }


    public String getEpisodeId() {
        return episodeId;
    }

    public long getLastVideoTimestamp() {
        return lastVideoTimestamp;
    }

    public int getLastVideoVVId() {
        return lastVideoVVId;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPlayAction() {
        return playAction;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPlaySource() {
        return playSource;
    }

    public int getPlaybackScene() {
        return playbackScene;
    }

    public short getUserType() {
        return userType;
    }

    public int getVideoDefinition() {
        return videoDefinition;
    }

    public long getVideoStartOffset() {
        return videoStartOffset2;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isOfflineVideo() {
        return isOfflineVideo;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public void setIsOfflineVideo(boolean isOfflineVideo) {
        this.isOfflineVideo = isOfflineVideo;
    }

    public void setLastVideoTimestamp(long lastVideoTimestamp) {
        this.lastVideoTimestamp = lastVideoTimestamp;
    }

    public void setLastVideoVVId(int lastVideoVVId) {
        this.lastVideoVVId = lastVideoVVId;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setPlayAction(int playAction) {
        this.playAction = playAction;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public void setPlaybackScene(int playbackScene) {
        this.playbackScene = playbackScene;
    }

    public void setUserType(short userType) {
        this.userType = userType;
    }

    public void setVideoDefinition(int videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    /**
     * Replaces only the long offset; the int copy keeps whatever the constructor truncated, so the
     * two fields can differ after this call.
     */
    public void setVideoStartOffset(long videoStartOffset) {
        this.videoStartOffset2 = videoStartOffset;
    }
}
