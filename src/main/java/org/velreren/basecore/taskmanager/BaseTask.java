/*
 * Provides a base for tasks that carry a process-wide id taken from an atomic counter, a priority,
 * and two data maps. putData records this task's own results in data. mergeData copies a
 * predecessor's data into sharedData once per predecessor id, and when logging is enabled it
 * reports key clashes, throwing instead in strict mode. clearData empties both maps. Only the
 * named constructor registers the id and name with TaskRegistry.
 */
package org.velreren.basecore.taskmanager;

import android.os.Looper;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.basecore.taskmanager.utils.Logger;
import org.velreren.basecore.taskmanager.data.TaskData;

public abstract class BaseTask {
    protected String name = "";
    int priority;
    protected int id;
    int status;
    /**
     * The counter is shared by all instances and incrementAndGet is atomic, so ids are unique
     * across threads and the first id is 1.
     */
    static final AtomicInteger taskIdCounter = new AtomicInteger();
    private HashMap<String, Object> data;
    private HashMap<String, Object> sharedData;

    abstract Task process(Task task, int i);

    /**
     * The bounds are inclusive: 100 and -100 are accepted, while 101 throws
     * IllegalArgumentException.
     */
    public BaseTask setPriority(int priority) {
        this.priority = priority;
        if (priority > 100 || priority < -100) {
            throw new IllegalArgumentException("task : " + getName() + " task priority should be within -100 ~100");
        }
        return this;
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }

    public BaseTask(String name) {
        this.name = name;
        id = taskIdCounter.incrementAndGet();
        TaskRegistry.register(id, name);
    }

    /**
     * With this constructor the name stays "" and the task is not registered with TaskRegistry.
     */
    public BaseTask() {
        id = taskIdCounter.incrementAndGet();
    }

    public int getPriority() {
        return priority;
    }

    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A null value is ignored. For a TaskData value the key argument is unused and its map's
     * entries are merged in. Any other value is stored under the decimal string of key, so key 3
     * becomes "3" and replaces an earlier value stored under "3".
     */
    synchronized void putData(int key, Object value) {
        if (value == null) {
            return;
        }
        // The check compares exact classes, so a subclass of TaskData is stored as a single plain
        // value under key.
        if (value.getClass() == TaskData.class) {
            TaskData taskdata = (TaskData) value;
            if (data == null) {
                data = taskdata.getData();
            } else {
                data.putAll(taskdata.getData());
            }
        } else {
            if (data == null) {
                data = new HashMap<String, Object>();
            }
            String keys = String.valueOf(key);
            data.put(keys, value);
        }
    }

    synchronized void mergeData(BaseTask predecessor) {
        if (predecessor != null && predecessor.data != null) {
            if (Logger.isEnabled()) {
                Set<String> keys = predecessor.data.keySet();
                for (String key : keys) {
                    String reason = "Task " + predecessor.getName() + " id: " + predecessor.getId() + " data key  " + key;
                    // A key already in sharedData came from another predecessor. A key in this
                    // task's own data clashes with this task. Any other key is skipped without a
                    // report.
                    if (sharedData != null && sharedData.containsKey(key)) {
                        reason += " conflict with other tasks";
                    } else if (data == null || !data.containsKey(key)) {
                        continue;
                    } else {
                        reason += " conflict with " + getName();
                    }

                    if (TaskManager.isStrictMode()) {
                        throw new IllegalArgumentException(reason);
                    } else {
                        Logger.log("TM_Job", reason);
                    }

                }
            }
            if (sharedData == null) {
                sharedData = new HashMap<String, Object>();
            }
            // The predecessor's id string is stored with a null value as a marker, so each
            // predecessor is merged only once. For example, predecessor id 7 adds "7" to null
            // before its entries.
            String key = String.valueOf(predecessor.getId());
            if (!sharedData.containsKey(key)) {
                sharedData.put(key, null);
                sharedData.putAll(predecessor.data);
            }
        }
    }

    /**
     * Both maps keep their allocation and are only emptied.
     */
    protected void clearData() {
        if (data != null) {
            data.clear();
        }

        if (sharedData != null) {
            sharedData.clear();
        }

    }


}
