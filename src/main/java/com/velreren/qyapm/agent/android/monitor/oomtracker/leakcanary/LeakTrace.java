package com.velreren.qyapm.agent.android.monitor.oomtracker.leakcanary;

import java.util.List;

/**
 * A leak's reference chain, from the object a GC root holds down to the leaking object, one line
 * each.
 */
public final class LeakTrace {
    public final List<String> elements;

    LeakTrace(List<String> elements) {
        this.elements = elements;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String element : elements) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append("* ").append(element);
        }
        return text.toString();
    }
}
