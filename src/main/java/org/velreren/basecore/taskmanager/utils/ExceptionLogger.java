package org.velreren.basecore.taskmanager.utils;

import org.velreren.basecore.util.ExceptionUtils;

public class ExceptionLogger {
    public static void log(Throwable t) {
        ExceptionUtils.logException("TaskManager", t);
    }
}
