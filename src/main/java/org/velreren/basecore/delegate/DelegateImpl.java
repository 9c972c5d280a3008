package org.velreren.basecore.delegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The delegate that DelegateRegistry hands listeners to; it keeps each listener once.
 */
public class DelegateImpl {

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void register(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
