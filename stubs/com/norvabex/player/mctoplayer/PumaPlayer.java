package com.norvabex.player.mctoplayer;

import android.content.Context;
import android.view.Surface;

/**
 * Stand-in for the native player core (a device-side host served by no registry): there is no
 * decoder on this host, so a player only keeps its state (idle, prepared, playing, paused,
 * stopped), reports the changes to its handler and renders nothing. GetState() carries the state
 * in bits 16-30 as the core does (0 idle or prepared, 1 playing, 2 paused, 4 stopped), the values
 * FFPlayerView reads.
 */
public class PumaPlayer implements IMctoPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 4;

    private static MctoPlayerParams sParams;

    private IMctoPlayerHandler handler;
    private MctoPlayerMovieParams movie;
    private int state = STATE_IDLE;
    private long time;
    private boolean released;

    public PumaPlayer() throws CreatePumaPlayerException {
        if (sParams == null) {
            throw new CreatePumaPlayerException("player core not initialised");
        }
    }

    /** Starts the core with its module paths and directories; players can be created after it. */
    public static boolean InitializeMctoPlayer(MctoPlayerParams params, Context context) {
        sParams = params;
        return params != null;
    }

    @Override
    public boolean Initialize(MctoPlayerAppInfo appInfo, Context context) {
        handler = appInfo == null ? null : appInfo.handler;
        return handler != null && !released;
    }

    @Override
    public void PrepareMovie(MctoPlayerMovieParams movieParams) throws MctoPlayerInvalidException {
        checkValid();
        movie = movieParams;
        time = movieParams == null ? 0 : movieParams.start_time;
        setState(STATE_IDLE);
        if (handler != null) {
            handler.OnPrepared();
        }
    }

    @Override
    public void Start() {
        if (!released && movie != null) {
            setState(STATE_PLAYING);
            if (handler != null) {
                handler.OnStart();
            }
        }
    }

    @Override
    public void Pause() {
        if (state == STATE_PLAYING) {
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void Resume() {
        if (state == STATE_PAUSED) {
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void Stop() {
        if (!released) {
            setState(STATE_STOPPED);
        }
    }

    @Override
    public void Sleep() {
        Pause();
    }

    @Override
    public void Wakeup() {
        Resume();
    }

    @Override
    public void Release() {
        released = true;
        movie = null;
        state = STATE_IDLE;
    }

    @Override
    public void SeekTo(long time) {
        if (!released && movie != null) {
            this.time = time;
            if (handler != null) {
                handler.OnSeekSuccess(time);
            }
        }
    }

    @Override
    public void SetWindow(Surface surface, int type) {
    }

    @Override
    public void SetVideoRect(int x, int y, int width, int height) {
    }

    /** Nothing is decoded here, so the length of the media is unknown: 0. */
    @Override
    public long GetDuration() {
        return 0;
    }

    @Override
    public long GetTime() {
        return time;
    }

    @Override
    public int GetState() {
        return state << 16;
    }

    @Override
    public MctoPlayerVideoInfo GetVideoInfo() {
        MctoPlayerVideoInfo info = new MctoPlayerVideoInfo();
        info.tvid = movie == null ? "" : movie.tvid;
        info.albumid = "";
        return info;
    }

    /** Commands go to the native core, which this host lacks: each answers with an empty object. */
    @Override
    public String InvokeMctoPlayerCommand(int command, String params) {
        return "{}";
    }

    private void checkValid() {
        if (released) {
            throw new MctoPlayerInvalidException("player released");
        }
    }

    private void setState(int newState) {
        state = newState;
        if (handler != null) {
            handler.OnPlayerStateChanged(newState);
        }
    }
}
