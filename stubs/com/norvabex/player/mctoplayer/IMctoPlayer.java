/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

import android.content.Context;
import android.view.Surface;

public interface IMctoPlayer {
    boolean Initialize(MctoPlayerAppInfo appInfo, Context context);

    void PrepareMovie(MctoPlayerMovieParams params) throws MctoPlayerInvalidException;

    void Start();

    void Pause();

    void Resume();

    void Stop();

    void Sleep();

    void Wakeup();

    void Release();

    void SetWindow(Surface surface, int type);

    void SetVideoRect(int x, int y, int width, int height);

    void SeekTo(long time);

    long GetTime();

    long GetDuration();

    /** Core state in bits 16-30 (0 idle, 1 playing, 2 pause, 4 stop). */
    int GetState();

    MctoPlayerVideoInfo GetVideoInfo();

    String InvokeMctoPlayerCommand(int command, String params);
}
