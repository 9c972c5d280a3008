/*
 * Declares accessors for a Class, an array of r and another a_2.
 */
package org.greenrobot.eventbus.v;

import org.greenrobot.eventbus.r;

public interface a_2 {
    Class<?> c();
    r[] a();
    a_2 b();
}
