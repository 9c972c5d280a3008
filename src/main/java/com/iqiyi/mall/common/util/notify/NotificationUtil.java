/*
 * Keeps a process-wide registry of observers for each integer event id and delivers posted events
 * to them on the UI thread. addObserver and removeObserver change the registry under the instance
 * lock, while posting reads it inside a Runnable handed to AppUtils.runOnUIThread. Each id maps to
 * a WeakHashMap used as a set, so an observer that is no longer strongly held elsewhere can drop
 * out without removeObserver.
 */
package com.iqiyi.mall.common.util.notify;

import android.util.SparseArray;

import com.iqiyi.mall.common.util.AppUtils;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * 所有事件监听的入口
 * 只保存了弱引用，因此，不用的时候，需要在对应的生命周期中移除掉
 */
public class NotificationUtil {

    /**
     * Keyed by event id; every map value is the one placeholder object, because only the weak keys
     * matter.
     */
    private SparseArray<WeakHashMap<NotificationCenterDelegate, Object>> observers = new SparseArray<>();
    private Object placeholder = new Object();


    /**
     * INSTANCE is built on the first getInstance call, relying on JVM class initialisation for
     * lazy, thread-safe creation.
     */
    private static final class InstanceHolder{
        private static final NotificationUtil INSTANCE = new NotificationUtil();
    }

    public static NotificationUtil getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private NotificationUtil() {

    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        synchronized (this) {
            WeakHashMap<NotificationCenterDelegate, Object> objects = observers.get(id);
            if (objects == null) {
                observers.put(id, (objects = new WeakHashMap<>()));
            }
            // Adding the same observer twice for one id does nothing, so it is called once per
            // post.
            if (objects.containsKey(observer)) {
                return;
            }
            objects.put(observer, placeholder);
        }
    }

    /**
     * 在UI线程中分发通知给所有监听者
     */
    public void postNotificationName(final int id, final Object... args) {
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WeakHashMap<NotificationCenterDelegate, Object> objects = observers.get(id);
                    if (objects != null && objects.size() > 0) {
                        // Iterates over a copy of the keys, so an observer may remove itself or
                        // others from inside its callback. The try wraps the whole loop, so an
                        // exception from one observer skips the observers after it.
                        for (NotificationCenterDelegate observer : new HashSet<>(objects.keySet())) {
                            if (observer != null) {
                                observer.didReceivedNotification(id, args);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 使用此方法，可以强制回到UI线程，然后更新UI
     */
    public void postNotificationNameOnUIThread(int id, Object... args){
        postNotificationName(id, args);
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        synchronized (this) {
            WeakHashMap<NotificationCenterDelegate, Object> objects = observers.get(id);
            if (objects != null) {
                objects.remove(observer);
                // Drops the id's map once it is empty, so a later addObserver creates a fresh one.
                if (objects.size() == 0) {
                    observers.remove(id);
                }
            }
        }
    }

}
