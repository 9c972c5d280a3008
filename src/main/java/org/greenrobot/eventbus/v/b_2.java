/*
 * Declares one lookup, a, that returns an a_2 for a given Class.
 */
package org.greenrobot.eventbus.v;

public interface b_2 {
    a_2 a(Class<?> clazz);
}
