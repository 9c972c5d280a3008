package com.norvabex.player.mctoplayer;

import android.content.Context;
import android.view.Surface;

/**
 * Stand-in for the native player core (a device-side host served by no registry): the player calls the app makes.
 */
public interface IMctoPlayer {

    boolean Initialize(MctoPlayerAppInfo appInfo, Context context);

    void PrepareMovie(MctoPlayerMovieParams movieParams) throws MctoPlayerInvalidException;

    void Start();

    void Pause();

    void Resume();

    void Stop();

    void Sleep();

    void Wakeup();

    void Release();

    void SeekTo(long time);

    void SetWindow(Surface surface, int type);

    void SetVideoRect(int x, int y, int width, int height);

    long GetDuration();

    long GetTime();

    int GetState();

    MctoPlayerVideoInfo GetVideoInfo();

    String InvokeMctoPlayerCommand(int command, String params);
}
