/*
 * Embeds a React view in a fragment. onAttach creates a FrameLayout container, and attachReactView
 * builds a QYReactView from the params given through setParams and adds it to that container,
 * which onCreateView returns. The userVisible flag from setUserVisibleHint and the parentVisible
 * flag from setParentVisible decide whether host params are bound, whether loading is shown, and
 * whether resume and pause events reach the view. Lifecycle callbacks forward results,
 * permissions, configuration, pause and resume to the view, and onDestroy destroys it. setParams
 * must come before onAttach, or before a later setUserVisibleHint(true), for the view to be built.
 */
package com.velreren.qyreact.bridge.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.velreren.baselib.utils.ui.ColorUtil;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.bridge2.NativeMethodHandler;
import com.velreren.qyreact.container.view.LoadingView;
import com.velreren.qyreact.container.view.QYReactView;

public class ReactFragment extends Fragment implements NativeMethodHandler {

    private QYReactView reactView;
    private ViewGroup container;
    private HostParamsParcel params;
    /**
     * Stored so that a value set before the view exists is applied in attachReactView.
     */
    private boolean applyChildSize = false;
    /**
     * Host params are bound and loading is updated only when this is true at attach time.
     */
    private boolean parentVisible = false;
    /**
     * Defaults to true, so a fragment that never receives a visibility hint still attaches and
     * resumes its view.
     */
    private boolean userVisible = true;
    private boolean loadingShown = false;
    /**
     * Remembers that onStop hid the dialog, so that onStart shows it again.
     */
    private boolean dialogShown;
    /**
     * On the first onResume the view's onResume is called even when the fragment is not
     * user-visible, and notifyResume is skipped.
     */
    private boolean firstResume = true;


    /**
     * Null until the view is attached, and again after onDestroy.
     */
    public final String getUniqueID() {
        if (reactView != null) {
            return reactView.getUniqueID();
        }
        return null;
    }

    /**
     * Overridable hook that defaults to null. At most one of getDialog and getDialogFragment may
     * return non-null, or attachReactView throws.
     */
    public Dialog getDialog() {
        return null;
    }

    public DialogFragment getDialogFragment() {
        return null;
    }

    public Bundle getLaunchOptions() {
        return null;
    }

    /**
     * Used as the page name when the params carry none.
     */
    public String getBundlePath() {
        return null;
    }

    public void setParams(HostParamsParcel params) {
        this.params = params;
    }

    /**
     * A dialog fragment is shown through the child fragment manager with the tag "loading".
     */
    public void showDialog() {
        if (getDialog() != null) {
            getDialog().show();
        }
        if (getDialogFragment() != null) {
            getDialogFragment().show(getChildFragmentManager(), "loading");
        }

    }

    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        if (getDialogFragment() != null) {
            getDialogFragment().dismiss();
        }
    }

    /**
     * Setting true shows loading at once on an existing view. Setting false hides nothing, and the
     * flag only matters at the next attach.
     */
    public void setParentVisible(boolean parentVisible) {
        this.parentVisible = parentVisible;
        if (parentVisible) {
            if (reactView != null) {
                reactView.showLoading();
            }
        }
    }

    public void setApplyChildSize(boolean applyChildSize) {
        this.applyChildSize = applyChildSize;

        if (this.reactView != null) {
            reactView.setApplyReactChildSize(applyChildSize);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactView != null) {
            reactView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        container = new FrameLayout(getActivity());
        if (!loadingShown || userVisible) {
            attachReactView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.reactView != null) {
            reactView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Ignores the inflater and parent and returns the FrameLayout built in onAttach, sized to fill
     * its parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.container != null) {
            this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
        // Clearing the view lets a later attach build a fresh one.
        if (reactView != null) {
            reactView.destroy();
            reactView = null;
        }
        container = null;
    }

    /**
     * The view is paused whether or not it is user-visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (reactView != null) {
            reactView.pauseAndNotify();
            onHostPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (reactView != null) {
            reactView.setPermissionCallback(requestCode, permissions, grantResults);
        }
    }

    /**
     * On the first resume while not visible, only onResume runs. On the first resume while
     * visible, onResume, resumeAndNotify and onHostResume run. Later visible resumes also call
     * notifyResume, and later invisible resumes do nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reactView != null) {
            if (firstResume || userVisible) {
                reactView.onResume();
            }
            if (userVisible) {
                if (!firstResume) {
                    reactView.notifyResume();
                }
                reactView.resumeAndNotify();
                onHostResume();
            }
        }
        firstResume = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared whether or not the dialog is shown again.
        if (dialogShown && getDialog() != null) {
            getDialog().show();
        }
        dialogShown = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getDialog() != null && getDialog().isShowing()) {
            dialogShown = true;
            getDialog().hide();
        }
    }

    /**
     * With no view yet, becoming visible tries to attach one. Otherwise the visibility is passed
     * to the view, loading is toggled and a lifecycle event goes out along with the matching
     * subclass hook.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (this.reactView == null) {
            if (isVisibleToUser) {
                attachReactView();
            }
            return;
        }
        this.reactView.setUserVisible(isVisibleToUser);
        updateLoading(isVisibleToUser);
        // 1: resume event, 2: pause event
        if (isVisibleToUser) {
            this.reactView.sendLifecycleEvent(1);
            onHostResume();
        } else {
            this.reactView.sendLifecycleEvent(2);
            onHostPause();
        }
    }

    /**
     * Runs only when there is no view yet and the params, the container and isParamsValid all
     * allow it. It throws if the app id is empty or if both dialog hooks are set. The page name
     * and extras defaults are written into the same params object before setReactArguments, so the
     * view sees them.
     */
    private void attachReactView() {
        if (this.reactView == null && this.params != null && this.container != null && isParamsValid(params)) {
            if (TextUtils.isEmpty(this.params.getAppId())) {
                throw new RuntimeException("biz id or bundle path is null");
            }
            if (getDialog() != null && getDialogFragment() != null) {
                throw new UnsupportedOperationException("you can't create dialog or dialog fragment at the same time!!\nJust override getDialog or getDialogFragment");
            }
            showDialog();
            this.reactView = createReactView();
            reactView.setForbidenDark(shouldForbidDark());
            reactView.setParentFragment(this);
            if (TextUtils.isEmpty(this.params.getPageName())) {
                this.params.setPageName(getBundlePath());
            }
            if (this.params.getExtras() == null) {
                this.params.setExtras(getLaunchOptions());
            }
            reactView.setApplyReactChildSize(applyChildSize);
            reactView.setUserVisible(userVisible);
            if (parentVisible) {
                reactView.bindHostParams(params);
                updateLoading(userVisible);
            }
            this.reactView.setReactArguments(params);
            // Dark mode uses a fixed dark colour, and otherwise the background is white.
            this.reactView.setBackgroundColor(this.reactView.isDarkMode() ? ColorUtil.parseColor("#ff132030") : Color.WHITE);
            this.container.addView(this.reactView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Does nothing unless the loading view is a LoadingView. When visible, showLoading is called
     * again only if the loading view is already VISIBLE. When not visible, the loading view is
     * hidden.
     */
    private void updateLoading(boolean isVisible) {
        if (reactView == null || reactView.getLoadingView() == null || !(reactView.getLoadingView() instanceof LoadingView)) return;
        LoadingView loadingView = (LoadingView)reactView.getLoadingView();
        if (isVisible && loadingView.getVisibility()== View.VISIBLE) {
            loadingView.showLoading();
        } else if (!isVisible) {
            loadingView.hideLoading();
        }
    }

    protected boolean shouldForbidDark() {
        return false;
    }

    /**
     * Hook called after resumeAndNotify in onResume, and whenever the fragment becomes
     * user-visible.
     */
    protected void onHostResume() {

    }

    protected void onHostPause() {

    }

    /**
     * Empty default implementation of the native method callback.
     */
    @Override
    public void invoke3(String componentName, ReadableMap options, Promise promise) {

    }

    /**
     * emit event to JS
     */
    public void emitEvent(String eventName, WritableMap params) {
        if (reactView != null) {
            reactView.sendEvent(eventName, params);
        }
    }

    /**
     * The default accepts any params.
     */
    protected boolean isParamsValid(HostParamsParcel params) {
        return true;
    }

    /**
     * subclass override me to create QYReactView
     */
    protected QYReactView createReactView() {
        return new QYReactView(getActivity());
    }
}
