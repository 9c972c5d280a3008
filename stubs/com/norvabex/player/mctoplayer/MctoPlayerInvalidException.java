package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): a call on a released or uninitialised player.
 */
public class MctoPlayerInvalidException extends RuntimeException {
    public MctoPlayerInvalidException(String message) {
        super(message);
    }
}
