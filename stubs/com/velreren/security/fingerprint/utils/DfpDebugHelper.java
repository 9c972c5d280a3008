package com.velreren.security.fingerprint.utils;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): keeps the last debug messages.
 */
public class DfpDebugHelper {
    private static final int MAX = 50;
    private static final java.util.LinkedList<String> MSGS = new java.util.LinkedList<>();

    public static synchronized void addMsg(String msg) {
        MSGS.add(msg);
        if (MSGS.size() > MAX) {
            MSGS.removeFirst();
        }
    }
}
