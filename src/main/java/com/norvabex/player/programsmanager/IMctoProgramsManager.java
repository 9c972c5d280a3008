/*
 * Declares the calls on the player's preload queue of programs: adding movie parameters at either
 * end, deleting them, pausing and resuming preloading, setting a maximum, logging a user in or out
 * and reading a status string. Each call declares ProgramsManagerInvalidException.
 */
package com.norvabex.player.programsmanager;

import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerUserInfo;

/**
 * The preload queue of the player's programs manager.
 */
public interface IMctoProgramsManager {

    void Delete(MctoPlayerMovieParams mcto_player_moviem_param) throws ProgramsManagerInvalidException;

    String GetStatus() throws ProgramsManagerInvalidException;

    void Login(MctoPlayerUserInfo user_info) throws ProgramsManagerInvalidException;

    void Logout() throws ProgramsManagerInvalidException;

    void PausePreLoad() throws ProgramsManagerInvalidException;

    void PushBack(MctoPlayerMovieParams mcto_player_moviem_param) throws ProgramsManagerInvalidException;

    void PushFront(MctoPlayerMovieParams mcto_player_moviem_param) throws ProgramsManagerInvalidException;

    void ResumePreLoad() throws ProgramsManagerInvalidException;

    void SetMax(int max_programs) throws ProgramsManagerInvalidException;
}
