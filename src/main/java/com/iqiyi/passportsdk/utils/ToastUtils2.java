/*
 * Shows short user messages. When the app context has a PageNavigator, it receives the text or
 * resource id instead of ToastHelper. showBubble anchors a BubblePopup to a view, or falls back to
 * a resource toast when there is no view.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.iqiyi.passportsdk.bridge.PageNavigator;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.ToastHelper;
import org.velreren.basecore.widget.bubble.BubblePopup;

public class ToastUtils2 {
    public static void showToast(Context context, String message) {
        PageNavigator pageNavigator = AppContext.getPageNavigator();
        if (pageNavigator != null) {
            // The message text is passed to openUrl as is.
            pageNavigator.openUrl(context, message);
        }else {
            ToastHelper.show(context, message);
        }
    }
    public static void showToastRes(Context context, int resId) {
        PageNavigator pageNavigator = AppContext.getPageNavigator();
        if (pageNavigator != null) {
            // The resource id goes to openPage, mirroring showToast.
            pageNavigator.openPage(context, resId);
        }else {
            ToastHelper.show(context, resId);
        }
    }

    public static void showBubble(Activity activity, final View view, final int resId) {
        // Nothing is shown for a missing or finishing activity.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        if(view == null) {
            showToastRes(activity, resId);
        } else {
            BubblePopup.Builder bubbleBuilder = new BubblePopup.Builder(activity);
            bubbleBuilder.setMessage(resId);
            bubbleBuilder.setStyle(0);
            final BubblePopup bubble = bubbleBuilder.create();
            bubble.setOutsideTouchable(true);
            bubble.setFocusable(false);
            // The bubble is not focusable, closes on an outside touch and dismisses itself after
            // 3000 ms.
            bubble.setDismissDelay(3000L);

            // When the lite account page reports its player covered, the anchor's layout is reset
            // first. The bubble then waits 200 ms before showing with the same showAt arguments as
            // the direct branch.
            if (activity instanceof LiteAccountActivity && ((LiteAccountActivity) activity).isPlayerCovered()) {
                StringUtils2.resetLayout(view);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bubble.showAt(view, 48, 3, 0F);
                    }
                },200);
            } else {
                bubble.showAt(view, 48, 3, 0F);
            }
            
        }
    }
}
