/* Stand-in for the video player's native core (com.norvabex player SDK, a device-side host no registry serves): called members only. */
package com.norvabex.player.mctoplayer;

import android.content.Context;
import android.os.SystemClock;
import android.view.Surface;

/**
 * Keeps the player's state, clock and callbacks as the core reports them; decodes nothing (the
 * native core is not here), so the duration is unknown (0) and the picture stays empty.
 */
public class PumaPlayer implements IMctoPlayer {

    private static final int IDLE = 0, PLAYING = 1, PAUSE = 2, STOP = 4;

    private static MctoPlayerParams globalParams;

    private IMctoPlayerHandler handler;
    private MctoPlayerMovieParams movie;
    private int state = IDLE;
    private long position;
    private long playingSince;
    private boolean sleeping;
    private Surface window;

    public PumaPlayer() throws CreatePumaPlayerException {
        if (globalParams == null) {
            throw new CreatePumaPlayerException("InitializeMctoPlayer not called");
        }
    }

    public static boolean InitializeMctoPlayer(MctoPlayerParams params, Context context) {
        globalParams = params;
        return params != null;
    }

    @Override
    public boolean Initialize(MctoPlayerAppInfo appInfo, Context context) {
        handler = appInfo == null ? null : appInfo.handler;
        return handler != null;
    }

    @Override
    public void PrepareMovie(MctoPlayerMovieParams params) throws MctoPlayerInvalidException {
        if (params == null || params.tvid == null || params.tvid.isEmpty()) {
            throw new MctoPlayerInvalidException("no tvid");
        }
        movie = params;
        position = Math.max(0, params.start_time);
        setState(IDLE);
        if (handler != null) handler.OnPrepared();
    }

    private void setState(int newState) {
        state = newState;
        if (handler != null) handler.OnPlayerStateChanged(newState << 16);
    }

    @Override
    public void Start() {
        if (movie == null) return;
        playingSince = SystemClock.uptimeMillis();
        setState(PLAYING);
        if (handler != null) handler.OnStart();
    }

    @Override
    public void Pause() {
        if (state != PLAYING) return;
        position = GetTime();
        setState(PAUSE);
    }

    @Override
    public void Resume() {
        if (state != PAUSE) return;
        playingSince = SystemClock.uptimeMillis();
        setState(PLAYING);
    }

    @Override
    public void Stop() {
        position = GetTime();
        setState(STOP);
    }

    @Override
    public void Sleep() {
        sleeping = true;
    }

    @Override
    public void Wakeup() {
        sleeping = false;
    }

    @Override
    public void Release() {
        Stop();
        handler = null;
        movie = null;
    }

    @Override
    public void SetWindow(Surface surface, int type) {
        window = surface;
    }

    @Override
    public void SetVideoRect(int x, int y, int width, int height) {
        if (handler != null) handler.OnVideoSizeChanged(x, y, width, height);
    }

    @Override
    public void SeekTo(long time) {
        position = Math.max(0, time);
        playingSince = SystemClock.uptimeMillis();
        if (handler != null) handler.OnSeekSuccess(position);
    }

    @Override
    public long GetTime() {
        return state == PLAYING && !sleeping ? position + SystemClock.uptimeMillis() - playingSince : position;
    }

    @Override
    public long GetDuration() {
        return 0;
    }

    @Override
    public int GetState() {
        return state << 16;
    }

    @Override
    public MctoPlayerVideoInfo GetVideoInfo() {
        MctoPlayerVideoInfo info = new MctoPlayerVideoInfo();
        if (movie != null) info.tvid = movie.tvid;
        return info;
    }

    @Override
    public String InvokeMctoPlayerCommand(int command, String params) {
        return "";
    }
}
