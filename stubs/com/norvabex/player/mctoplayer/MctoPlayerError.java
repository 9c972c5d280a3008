package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): an error the player reports.
 */
public class MctoPlayerError {
    public int business;
    public int type;
    public String details;
}
