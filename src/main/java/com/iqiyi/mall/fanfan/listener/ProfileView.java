/*
 * Callbacks for a loaded profile entity or a profile load error message.
 */
package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;

public interface ProfileView {
    void onProfileLoaded(ProfileEntity value);

    void onProfileError(String msg);
}
