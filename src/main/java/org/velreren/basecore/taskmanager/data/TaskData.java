package org.velreren.basecore.taskmanager.data;

import java.util.HashMap;

/**
 * A batch of named values a task hands to the tasks after it.
 */
public class TaskData {
    private final HashMap<String, Object> data = new HashMap<String, Object>();

    public HashMap<String, Object> getData() {
        return data;
    }
}
