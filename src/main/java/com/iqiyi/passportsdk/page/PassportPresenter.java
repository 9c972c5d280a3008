package com.iqiyi.passportsdk.page;

/**
 * The login work behind a passport screen (created for it by the lite delegate from the
 * screen's PassportPageHelper): after a login it runs the multi-account check (start, execute)
 * and the screen asks it to leave the login when the user goes back.
 */
public interface PassportPresenter {

    void start();

    void execute();

    void exitPage();
}
