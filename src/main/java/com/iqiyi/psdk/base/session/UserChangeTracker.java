package com.iqiyi.psdk.base.session;

import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.event.passport.UserTrackerManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's user store as the factory of UserTracker handles: each handle's listener hears of every
 * change of the current user (old, new) that AppContext makes, until the handle is cancelled.
 */
public final class UserChangeTracker implements UserTrackerManager.TrackerFactory {

    public static final UserChangeTracker INSTANCE = new UserChangeTracker();

    private final CopyOnWriteArrayList<Handle> handles = new CopyOnWriteArrayList<>();

    private UserChangeTracker() {
    }

    @Override
    public UserTrackerManager.TrackingHandle create() {
        Handle handle = new Handle();
        handles.add(handle);
        return handle;
    }

    /** Tells every tracking listener that the current user went from old to newUser. */
    public void notifyChanged(UserInfo old, UserInfo newUser) {
        for (Handle handle : handles) {
            UserTrackerManager.UserChangeListener listener = handle.listener;
            if (listener != null) {
                listener.onCurrentUserChanged_public(old, newUser);
            }
        }
    }

    private final class Handle implements UserTrackerManager.TrackingHandle {
        volatile UserTrackerManager.UserChangeListener listener;

        @Override
        public void cancel() {
            handles.remove(this);
        }

        @Override
        public void setListener(UserTrackerManager.UserChangeListener listener) {
            this.listener = listener;
        }
    }
}
