/*
 * Declares schedule events a host handles: removal, card count and visibility changes keyed by
 * schedule id, selection, a menu anchored to a view with offsets, and a refresh.
 */
package com.iqiyi.mall.fanfan.callbacks;

import android.view.View;

import com.iqiyi.mall.fanfan.beans.ScheduleItem;

public interface ScheduleCallback {
    void onScheduleRemoved(String id);

    void onCardUpdated(String id, int count);

    void onCardVisibilityChanged(String id, boolean visible);

    void onScheduleSelected(ScheduleItem item);

    void showMoreMenu(View targetView, int offsetX, int offsetY);

    void onRefresh2();
}
