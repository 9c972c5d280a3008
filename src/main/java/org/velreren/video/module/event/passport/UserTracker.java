/*
 * Base class that registers itself with the UserTrackerManager singleton on construction and
 * forwards user-change events to the subclass hook.
 */
package org.velreren.video.module.event.passport;

import com.iqiyi.passportsdk.model.UserInfo;

public abstract class UserTracker implements UserTrackerManager.UserChangeListener {

    private UserTrackerManager.TrackingHandle handle;

    public UserTracker() {
        handle = UserTrackerManager.getInstance().track(this);
    }

    @Override
    public void onCurrentUserChanged_public(UserInfo old, UserInfo newUser) {
        onCurrentUserChanged(old, newUser);
    }

    protected abstract void onCurrentUserChanged(UserInfo old, UserInfo newUser);

    public void stopTracking() {
        // The handle is null when no factory was set before construction, so tracking never
        // started and there is nothing to cancel.
        if (handle != null) {
            handle.cancel();
        }
    }
}
