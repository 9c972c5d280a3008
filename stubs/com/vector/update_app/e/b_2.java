package com.vector.update_app.e;

/**
 * Stand-in for the update_app library's exception-handler holder (library not served by any
 * registry): a() is the handler the app set, or null.
 */
public class b_2 {
    private static a_2 handler;

    public static a_2 a() {
        return handler;
    }

    public static void a(a_2 h) {
        handler = h;
    }
}
