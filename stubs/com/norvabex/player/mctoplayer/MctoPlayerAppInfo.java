package com.norvabex.player.mctoplayer;

/**
 * Stand-in for the native player core (a device-side host served by no registry): what a player is initialised with.
 */
public class MctoPlayerAppInfo {
    public IMctoPlayerHandler handler;
    public MctoPlayerSettings settings;
}
