/*
 * Hides and shows the soft keyboard through the application's InputMethodManager, and reports
 * keyboard open and close changes for a view. setEventListener puts a new global-layout listener
 * in the single static slot. removeEventListener detaches whatever that slot holds from the given
 * view, so only the most recently set listener can be removed this way. Setting again overwrites
 * the slot, and the earlier listener stays attached to its view.
 */
package com.iqiyi.mall.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.iqiyi.mall.common.base.FFBaseApplication;

/**
 * 键盘工具类
 */
public class KeyboardUtil {

    /**
     * 判断软键盘弹出的高度阈值(dp)
     */
    private static final int KEYBOARD_VISIBLE_THRESHOLD_DP = 90;


    /**
     * Holds the listener created by the latest setEventListener call; it is null before any set
     * and after removeEventListener.
     */
    private static ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * 软键盘事件监听
     */
    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean keyboardVisible);
    }

    /**
     * 隐藏软件盘
     */
    public static void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) FFBaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the EditText's window token, so it acts on the window the field is attached
        // to.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void removeEventListener(View containerView) {
        // Does nothing when no listener is stored, and clearing the field afterwards makes a
        // second call a no-op.
        if (containerView != null && onGlobalLayoutListener != null) {
            containerView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = null;
        }
    }

    public static void setEventListener(final View containerView, final KeyboardVisibilityEventListener listener) {
        if (containerView == null || listener == null) {
            throw new NullPointerException("Parameter:(containerView or listener) must not be null");
        } else {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private final Rect visibleFrame = new Rect();
                // The threshold is 90 passed through DeviceUtil.dip2px and rounded to whole
                // pixels, computed once per listener.
                private final int visibleThreshold = Math.round(DeviceUtil.dip2px((float) KEYBOARD_VISIBLE_THRESHOLD_DP));
                // Starts false, so nothing is reported until the keyboard is first seen open.
                private boolean wasOpened = false;


                @Override
                public void onGlobalLayout() {
                    containerView.getWindowVisibleDisplayFrame(this.visibleFrame);
                    // Compares the root view's height with the visible window area; for example,
                    // root 2000 px and a visible frame of 1200 px leave a gap of 800, above the
                    // threshold, so the keyboard counts as open.
                    boolean isOpen = containerView.getRootView().getHeight() - this.visibleFrame.height() > this.visibleThreshold;
                    // The listener is told only when the state flips, not on every layout pass.
                    if (isOpen != this.wasOpened) {
                        this.wasOpened = isOpen;
                        listener.onVisibilityChanged(isOpen);
                    }
                }
            };
            containerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * 显示软键盘
     */
    public static void showKeyboard(EditText editText) {
        // showSoftInput acts on this view, so it gets focus first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) FFBaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        // HIDE_IMPLICIT_ONLY means the toggle will not hide a keyboard that was shown explicitly,
        // so it only opens the keyboard if showSoftInput did not already do so.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
