/*
 * Decides when to open the star news page automatically and opens it with a slide-in from the
 * bottom. checkAndShowStarNews runs once per setAutoShowEnabled(true). It then needs a star id, a
 * network connection and a free time slot from isTimeToShow before it asks
 * StarNewsViewModel.hasNewUpdate. A true answer while the owner is at least STARTED opens the page
 * with shouldUpdate false.
 */
package com.iqiyi.mall.fanfan.ui.activity.starnews;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.util.Navigator;

import java.util.Calendar;

public class StarNewsPopupHelper {
    private  static boolean autoShowEnabled = false;

    public static void openStarNews(Context context, String starId, Boolean shouldUpdate) {
        if (StringUtils.isEmpty(starId) || context == null) {
            LogUtils.DebugError();
            return;
        }
        // context must be an Activity, since the transition call below casts it; activity_stay
        // keeps the caller in place while the news page slides in.
        Navigator.openStarNews(context, starId, shouldUpdate);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.activity_stay);
    }

    public static LiveData<Boolean> observeNewsUpdate(LifecycleOwner lifecycleOwner, String starId) {
        return StarNewsViewModel.hasNewUpdate(lifecycleOwner, starId);
    }

    public static void checkAndShowStarNews(Context context, LifecycleOwner lifecycleOwner, String starId) {
        if(!autoShowEnabled) return;
        else autoShowEnabled = false;//消耗启动机会

        // The flag is already consumed at this point, so an invalid argument, no network or a used
        // time slot still spends the one chance.
        if (StringUtils.isEmpty(starId) || context == null || lifecycleOwner == null) {
            LogUtils.DebugError();
            return;
        }
        if (!DeviceUtil.isNetworkConnected()) {
            LogUtils.DebugError();
            return;
        }
        if (!isTimeToShow()) return;

        StarNewsPopupHelper.observeNewsUpdate(lifecycleOwner, starId).observe(lifecycleOwner, hasNewsUpdate -> {
                    // Requiring STARTED keeps a late reply from opening the page while the owner
                    // is in the background; shouldUpdate false stops the page from asking the
                    // server again.
                    if (hasNewsUpdate && lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        LogUtils.DebugTick();
                        StarNewsPopupHelper.openStarNews(context, starId, false);
                    }
                }
        );
    }

    public static void setAutoShowEnabled(boolean autoShowEnabled) {
        StarNewsPopupHelper.autoShowEnabled = autoShowEnabled;
    }

    // At most one automatic display per day between 8:00 and 22:00, and one outside that range
    private static boolean isTimeToShow() {
        Calendar calendar = Calendar.getInstance ();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 8 to 21 share one slot stored under KEY_APP_8_START_TIME, and all other hours, 0
        // to 7 included, use KEY_APP_22_START_TIME. For example, a first call at 9:00 stores the
        // time and returns true, a call at 15:00 the same day returns false, and a call at 23:00
        // returns true once.
        if (hour >= 8 && hour < 22) {
            long lastTime = AppPrefs.getInstance().getLong("KEY_APP_8_START_TIME",0);
            if (lastTime > 0 && CalendarUtil.isToday(lastTime)) {
                LogUtils.DebugTick(Long.toString(lastTime));
                return false;
            } else {
                LogUtils.DebugTick(Long.toString(lastTime));
                // The slot is marked as soon as it is granted, before any update answer arrives,
                // so it counts as used even when no news is shown.
                AppPrefs.getInstance().putLong("KEY_APP_8_START_TIME", calendar.getTimeInMillis());
                return true;
            }
        } else if ((hour >= 8 && hour < 22)) {
            LogUtils.DebugTick();
            return true;
        } else {
            long lastTime = AppPrefs.getInstance().getLong("KEY_APP_22_START_TIME",0);
            if (lastTime > 0 && CalendarUtil.isToday(lastTime)) {
                LogUtils.DebugTick(Long.toString(lastTime));
                return false;
            } else {
                LogUtils.DebugTick(Long.toString(lastTime));
                AppPrefs.getInstance().putLong("KEY_APP_22_START_TIME", calendar.getTimeInMillis());
                return true;
            }
        }
    }
}
