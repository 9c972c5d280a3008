/*
 * Hands out the registered event listener, or a shared do-nothing one when none is set, so
 * getListener never returns null.
 */
package org.velreren.basecore.imageloader;

public class ListenerHolder {

    public interface Callback2 {
        void onEvent();
    }

    private static Callback2 listener;

    private static final Callback2 noOpListener = new Callback2() {
        @Override
        public void onEvent() {
            // do nothing
        }
    };

    public static Callback2 getListener() {
        return listener != null ? listener : noOpListener;
    }
}
