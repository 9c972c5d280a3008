package app.upload.task.thread;

/**
 * A Runnable that carries a value taken when it was posted (e.g. the progress at that moment).
 */
public abstract class ValueRunnable<T> implements Runnable {
    private final T value;

    public ValueRunnable(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
