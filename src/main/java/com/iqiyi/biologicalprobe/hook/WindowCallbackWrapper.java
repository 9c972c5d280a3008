/*
 * Sits in a window's callback chain so touch releases can be captured without changing normal
 * dispatch. The points go to the MotionRecorder that ProbeRegistry holds under the probe key,
 * which is also the recorder type SensorCollector writes accelerations and orientations into.
 */
package com.iqiyi.biologicalprobe.hook;

import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.ProbeRegistry;
import com.iqiyi.biologicalprobe.recorder.MotionRecorder;

/**
 * Window.Callback that forwards every call to the wrapped callback and also records the raw screen
 * position of each touch release for probeKey. Delegate results are returned by dispatchKeyEvent,
 * dispatchKeyShortcutEvent, onCreatePanelMenu, onPreparePanel, onMenuOpened,
 * onSearchRequested(SearchEvent) and onWindowStartingActionMode; other results are dropped: the
 * other boolean methods return false, and onCreatePanelView returns null.
 */
public class WindowCallbackWrapper implements Window.Callback {
    /**
     * Every override calls this first, so a null delegate makes each call throw before any
     * recording happens.
     */
    private Window.Callback delegate;
    /**
     * Key into ProbeRegistry's recorders; a missing entry or a non-MotionRecorder value makes
     * recording throw, and the touch is dropped silently.
     */
    private String probeKey;

    public WindowCallbackWrapper(Window.Callback delegate, String probeKey) {
        this.delegate = delegate;
        this.probeKey = probeKey;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        delegate.dispatchGenericMotionEvent(motionEvent);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        delegate.dispatchPopulateAccessibilityEvent(accessibilityEvent);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Delegating first lets the app handle the event before recording, and any recorder
        // failure is caught after dispatch is done.
        delegate.dispatchTouchEvent(motionEvent);

        try {
            // getAction() equals ACTION_UP only when the last finger lifts; a second finger
            // lifting reports ACTION_POINTER_UP and is not recorded.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                LogMgr.i("append touch event");
                MotionRecorder motionRecorder = (MotionRecorder) ProbeRegistry.getInstance().getRecorders().get(probeKey);
                // Raw values are screen coordinates: a finger lifted at x=540, y=1200 on screen
                // records (540, 1200) whichever view was touched.
                motionRecorder.addTouch(motionEvent.getRawX(), motionEvent.getRawY());
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        delegate.dispatchTrackballEvent(motionEvent);
        return false;
    }

    @Override
    public void onActionModeFinished(ActionMode actionMode) {
        delegate.onActionModeFinished(actionMode);
    }

    @Override
    public void onActionModeStarted(ActionMode actionMode) {
        delegate.onActionModeStarted(actionMode);
    }

    @Override
    public void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // The delegate still builds its panel view, but the view is discarded.
        delegate.onCreatePanelView(featureId);
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        delegate.onMenuItemSelected(featureId, menuItem);
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return delegate.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onSearchRequested() {
        delegate.onSearchRequested();
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        // The SearchEvent overload exists from API 23, and its result is passed through.
        return delegate.onSearchRequested(searchEvent);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        delegate.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        // The two-argument overload exists from API 23; below that, null is returned without
        // consulting the delegate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return delegate.onWindowStartingActionMode(callback, type);
        }
        return null;
    }


}
