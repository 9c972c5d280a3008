package com.norvabex.player.programsmanager;

/**
 * Receives the native programs manager's callbacks through ProgramsManagerHandlerBridge.
 */
public interface IMctoProgramsManagerHandler {
}
