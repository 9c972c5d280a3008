/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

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
