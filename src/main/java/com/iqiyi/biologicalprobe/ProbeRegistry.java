/*
 * One process-wide concurrent map from a collection key to its recorder, shared by the probe's
 * start, stop and read calls.
 */
package com.iqiyi.biologicalprobe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recorders of the running collections, by collection key.
 */
public class ProbeRegistry {
    private static final ProbeRegistry instance = new ProbeRegistry();
    private final Map<String, Object> recorders = new ConcurrentHashMap<>();

    public static ProbeRegistry getInstance() {
        return instance;
    }

    /**
     * The live map itself is returned; putting a key again replaces its recorder.
     */
    public Map<String, Object> getRecorders() {
        return recorders;
    }
}
