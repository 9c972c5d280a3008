package org.velreren.basecore.taskmanager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of the named tasks, by task id.
 */
class TaskRegistry {
    private static final ConcurrentHashMap<Integer, String> names = new ConcurrentHashMap<Integer, String>();

    static void register(int id, String name) {
        if (name != null) {
            names.put(id, name);
        }
    }
}
