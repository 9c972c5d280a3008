package org.velreren.basecore.jobquequ;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Thread-safe set of the group ids whose job is running; getTags returns a snapshot.
 */
public class TagSet {
    private final Set<String> tags = new HashSet<String>();

    public synchronized void add(String tag) {
        tags.add(tag);
    }

    public synchronized void remove(String tag) {
        tags.remove(tag);
    }

    public synchronized Collection<String> getTags() {
        return new ArrayList<String>(tags);
    }
}
