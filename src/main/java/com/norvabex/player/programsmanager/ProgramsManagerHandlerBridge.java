package com.norvabex.player.programsmanager;

/**
 * Handed to native code when a programs manager is created; holds the Java handler.
 */
public class ProgramsManagerHandlerBridge {
    private IMctoProgramsManagerHandler handler;

    public ProgramsManagerHandlerBridge(IMctoProgramsManagerHandler handler) {
        this.handler = handler;
    }
}
