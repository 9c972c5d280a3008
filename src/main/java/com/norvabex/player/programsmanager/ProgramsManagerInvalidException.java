/*
 * Checked exception that every IMctoProgramsManager method declares; it carries only a message.
 */
package com.norvabex.player.programsmanager;

public class ProgramsManagerInvalidException extends Exception {

    public ProgramsManagerInvalidException(String message) {
        super(message);
    }
}
