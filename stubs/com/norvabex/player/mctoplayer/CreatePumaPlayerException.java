package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): the core could not create a player.
 */
public class CreatePumaPlayerException extends RuntimeException {
    public CreatePumaPlayerException(String message) {
        super(message);
    }
}
