package com.vector.update_app;

/**
 * Stand-in for the update_app library's check callback (library not served by any registry), under
 * the name the code extends: a() before, b() after the request, b(json) parses the answer,
 * a(bean, manager) a new version, a(msg) no new version or an error.
 */
public class c_2 {
    public void a() {
    }

    public void b() {
    }

    protected UpdateAppBean b(String json) {
        return new UpdateAppBean();
    }

    public void a(UpdateAppBean updateApp, b_2 manager) {
    }

    public void a(String msg) {
    }

    UpdateAppBean parse(String json) {
        return b(json);
    }
}
