package com.norvabex.player.playerutils;

/**
 * Hears a media operation run by the player core: progress (0..1), an error, or completion, each
 * with the core's message.
 */
public interface IMediaOperationHandler {
    void OnProgress(float progress);

    void OnError(String error);

    void OnComplete(String result);
}
