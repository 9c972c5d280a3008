package com.velreren.qyreact.utils;

/**
 * Where RnLogger also sends its lines, when one is given.
 */
public interface Logger {
    void debug(Object... msg);

    void error(Object... msg);

    void info(Object... msg);
}
