package org.velreren.android.corejar.log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last lines of a log in memory (a ring of the given size), to be read on a report.
 */
public class LogCache {

    private final int capacity;
    private final LinkedList<String> lines = new LinkedList<>();

    public LogCache(int capacity) {
        this.capacity = Math.max(1, capacity);
    }

    public synchronized void add(String tag, String level, String msg) {
        if (lines.size() >= capacity) {
            lines.removeFirst();
        }
        lines.add(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg);
    }

    public synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}
