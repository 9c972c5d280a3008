/*
 * Process-wide singleton that hands out tracking handles from a pluggable factory and binds each
 * to a listener. A factory must be set through setFactory before track is called; otherwise track
 * returns null and the listener is never attached.
 */
package org.velreren.video.module.event.passport;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * A manager who is responsible for tracking user changes.
 * 用来监听当前用户改变的事件
 */
public class UserTrackerManager {
    private TrackerFactory factory;

    private static class SingletonHolder {
        /**
         * The holder class defers creation until getInstance is first called, and class
         * initialisation makes that creation thread-safe.
         */
        private static UserTrackerManager instance = new UserTrackerManager();
    }

    public static UserTrackerManager getInstance() {
        return SingletonHolder.instance;
    }

    private UserTrackerManager() {
    }

    public void setFactory(TrackerFactory f) {
        factory = f;
    }

    public TrackingHandle track(UserChangeListener listener) {
        TrackingHandle handle = null;
        if (factory != null) {
            handle = factory.create();
        }
        if (handle != null) {
            handle.setListener(listener);
        }
        return handle;
    }

    public interface TrackerFactory {
        TrackingHandle create();
    }

    public interface TrackingHandle {
        void cancel();
        void setListener(UserChangeListener listener);
    }

    public interface UserChangeListener {
        void onCurrentUserChanged_public(UserInfo old, UserInfo newUser);
    }
}
