package passport.ui.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches an activity's window for the soft keyboard: the part of the window the keyboard covers
 * is the keyboard, shown when it is more than a quarter of the window.
 */
public class KeyboardListenerUtils {
    private static int lastKeyboardHeight = 0;

    public interface KeyboardListener {
        /** The keyboard was shown (true) or hidden (false). */
        void onKeyboardStateChanged(boolean isVisible);

        /** The shown keyboard changed its height. */
        void onKeyboardHeightChanged(int keyboardHeight);

        /** The visible frame changed: whether the keyboard shows, the visible frame and the root view. */
        void onGlobalLayout(boolean isVisible, Rect rect, View rootView);
    }

    public static ViewTreeObserver.OnGlobalLayoutListener addKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible = false;
            private int height = 0;
            private final Rect lastRect = new Rect();
            private int lastRootHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                int rootHeight = root.getHeight();
                // A pass that leaves the visible frame as it was tells nothing new (the listener
                // lays the root out again, which would otherwise start the next pass).
                if (rect.equals(lastRect) && rootHeight == lastRootHeight) {
                    return;
                }
                lastRect.set(rect);
                lastRootHeight = rootHeight;
                int keyboardHeight = rootHeight - rect.bottom;
                boolean nowVisible = rootHeight > 0 && keyboardHeight > rootHeight / 4;
                if (nowVisible) {
                    lastKeyboardHeight = keyboardHeight;
                }
                listener.onGlobalLayout(nowVisible, rect, root);
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onKeyboardStateChanged(nowVisible);
                }
                if (nowVisible && keyboardHeight != height) {
                    height = keyboardHeight;
                    listener.onKeyboardHeightChanged(keyboardHeight);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void removeKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        if (activity != null && layoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * The height of the keyboard when it last showed; before that, two fifths of the screen.
     */
    public static int getKeyboardHeight(Context context) {
        if (lastKeyboardHeight > 0) {
            return lastKeyboardHeight;
        }
        return context.getResources().getDisplayMetrics().heightPixels * 2 / 5;
    }

    public static int getStatusBarOffset(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideKeyboard(view);
    }

    /**
     * The input takes the focus and the keyboard opens for it once it is attached.
     */
    public static void attachKeyboardListener(final View input) {
        if (input == null) {
            return;
        }
        input.post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }
}
