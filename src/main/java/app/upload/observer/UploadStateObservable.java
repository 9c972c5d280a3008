/*
 * Sends upload events to observers registered under a task key or under the key ALL. Each notify
 * method schedules delivery on ObserverExecutor and returns, so observers are called later on that
 * executor's threads. Delivery walks every registered key and calls each observer in the matching
 * lists in list order. notifyProgress, notifyFinish and notifySuccess schedule nothing when no key
 * is registered, while notifyError schedules a pass in any case.
 */
package app.upload.observer;

import app.upload.util.UploadLogger;
import app.task.executor.ObserverExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 将上传状态异步分发给对应key及"ALL"下的观察者
 */
public class UploadStateObservable<T> {
    private static UploadStateObservable instance;
    /**
     * Maps each key to its observer list. CopyOnWriteArrayList lets delivery iterate a snapshot
     * while observers change, and iterating the ConcurrentHashMap's keys never throws
     * ConcurrentModificationException.
     */
    private final Map<String, CopyOnWriteArrayList<UploadStateObserver>> listeners
            = new ConcurrentHashMap<>();

    private UploadStateObservable() {
    }

    public static  UploadStateObservable getInstance() {
        if (instance == null) {
            synchronized (UploadStateObservable.class) {
                if (instance == null) {
                    instance = new UploadStateObservable();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized covers only the scheduling; the observer calls happen later in the executor
     * task, outside this lock.
     */
    public synchronized void notifyProgress(final String key, final T t, final int status) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        ObserverExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // An observer listed under both the event's key and ALL is called twice. For key
                // "a", the lists under "a" and "ALL" are both walked and all other keys are
                // skipped.
                for (String k : listeners.keySet()) {
                    if (k.equals(key) || k.equals("ALL")) {
                        CopyOnWriteArrayList<UploadStateObserver> listenerList = listeners.get(k);
                        for (UploadStateObserver observer : listenerList) {
                            // The status value is passed to the observer as its progress argument.
                            observer.onProgress(t, status);
                        }
                    }
                }
            }
        });
    }

    public synchronized void notifyFinish(final String key, final T t) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        ObserverExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String k : listeners.keySet()) {
                    if (k.equals(key) || k.equals("ALL")) {
                        CopyOnWriteArrayList<UploadStateObserver> listenerList = listeners.get(k);
                        for (UploadStateObserver observer : listenerList) {
                            observer.onFinish(t);
                            UploadLogger.i("UploadStateObservable",
                                    "onFinishUpload" + observer.hashCode() + "," + key);
                        }
                    }
                }
            }
        });
    }

    public synchronized void notifySuccess(final String key, final T t) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        ObserverExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String k : listeners.keySet()) {
                    if (k.equals(key) || k.equals("ALL")) {
                        CopyOnWriteArrayList<UploadStateObserver> listenerList = listeners.get(k);
                        for (UploadStateObserver observer : listenerList) {
                            observer.onSuccess(t);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike the other three, this has no empty-map check; with no keys registered, the scheduled
     * loop simply calls no one.
     */
    public synchronized void notifyError(final String key, final T t, final int errorCode) {
        ObserverExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String k : listeners.keySet()) {
                    if (k.equals(key) || k.equals("ALL")) {
                        CopyOnWriteArrayList<UploadStateObserver> listenerList = listeners.get(k);
                        for (UploadStateObserver observer : listenerList) {
                            observer.onError(t, errorCode);
                            UploadLogger.i("UploadStateObservable", "onErrorUpload" + observer.hashCode() + "," + key);
                        }
                    }
                }
            }
        });
    }
}
