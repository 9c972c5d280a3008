package com.vector.update_app.e;

import com.vector.update_app.UpdateAppBean;

/**
 * Stand-in for the update_app library's dialog listener (library not served by any registry).
 */
public interface c_2 {
    void a(UpdateAppBean updateAppBean);
}
