package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): the callbacks a player reports to.
 */
public interface IMctoPlayerHandler {

    void OnPlayerStateChanged(int state);

    void OnVideoSizeChanged(int x, int y, int width, int height);

    void OnSeekSuccess(long time);

    void OnShowSubtitle(String subtitle);

    void OnSubtitleLanguageChanged(int lang);

    void OnSnapShot(byte[] data, int width, int height, int format);

    void OnNotifyStreamState(int state, MctoPlayerMovieSetting oldSetting, MctoPlayerMovieSetting newSetting);

    void OnMctoPlayerCallback(int id, String data);

    void OnLiveStreamCallback(int type, String info);

    void OnTrialWatching(int status, long vt, long ct, String data);

    void OnAdCallback(int adId, String errorMsg);

    void OnAdPrepared();

    void OnError(MctoPlayerError error);

    void OnPrepared();

    void OnStart();

    void OnWaiting(boolean waiting);

    void OnSendPingback(int pingBackType, long curTime);
}
