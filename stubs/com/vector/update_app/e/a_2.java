package com.vector.update_app.e;

/**
 * Stand-in for the update_app library's exception handler (library not served by any registry).
 */
public interface a_2 {
    void a(Exception e);
}
