/*
 * Builds one QYReactView from its launch intent and makes it the content view, forwarding back
 * presses, new intents, results, permissions and lifecycle to it. onCreate reads the bizId,
 * bundlepath, isdebug, mainComponentName and initprops extras into a HostParamsParcel and shows
 * the loading dialog. It finishes early when bizId is empty or when both dialog hooks are set.
 * Subclasses customise the activity through getMainComponentName, getInitProps, createLoadingView,
 * the two loading dialog hooks, getBackgroundColor and isReactEnabled.
 */
package com.velreren.qyreact.container.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.velreren.qyreact.R;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.bridge2.NativeMethodHandler;
import com.velreren.qyreact.container.view.QYReactView;
import com.velreren.qyreact.utils.RnLogger;

public abstract class QYReactActivity extends FragmentActivity implements LoadingHost, PermissionAwareActivity, NativeMethodHandler {
    /**
     * Makes the first onResume skip notifyResume.
     */
    private boolean firstStart = true;
    protected QYReactView reactView;
    /**
     * Set in onStop only when it hides a showing dialog, so that onStart shows it again.
     */
    private boolean dialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When react is disabled or there is no intent, no content view is set and reactView stays
        // null, so every forwarding method does nothing.
        if (getIntent() == null || !isReactEnabled()) {
            return;
        }
        String bizId = getIntent().getStringExtra("bizId");
        String bundlePath = getIntent().getStringExtra("bundlepath");
        boolean isDebug = getIntent().getBooleanExtra("isdebug", false);
        if (TextUtils.isEmpty(bizId)) {
            RnLogger.error("biz id is null!");
            finish();
            return;
        }
        if (getLoadingDialog() != null && getLoadingDialogFragment() != null) {
            RnLogger.error("you can't create dialog or dialog fragment at the same time!!\nJust override getDialog or getDialogFragment");
            finish();
            return;
        }
        showLoadingDialog();
        reactView = new QYReactView(this);
        reactView.setLoadingView(createLoadingView());
        String componentName = getIntent().getStringExtra("mainComponentName");
        HostParamsParcel.Builder builder = new HostParamsParcel.Builder();
        builder.withAppId(bizId);
        builder.withBundleName(bundlePath);
        // The "isdebug" extra, false by default, is what sets the cache-enabled option.
        builder.withCacheEnabled(isDebug);
        // The intent's component name wins. An intent without mainComponentName falls back to
        // getMainComponentName, which returns null by default.
        String pageName = TextUtils.isEmpty(componentName) ? getMainComponentName() : componentName;
        builder.withPageName(pageName);

        Bundle extras = getInitProps();
        builder.withExtras(extras);
        HostParamsParcel params = builder.build();
        reactView.setReactArguments(params);
        reactView.setBackgroundColor(getBackgroundColor());

        // The layout's root is cast to ViewGroup, so it must be one.
        View view = getLayoutInflater().inflate(R.layout.react_activity_layout, null);
        ViewGroup container = (ViewGroup) view;
        container.addView(reactView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(container);

    }

    protected boolean isReactEnabled() {
        return true;
    }

    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * get jsApp name
     */
    public String getMainComponentName() {
        return null;
    }

    public Bundle getInitProps() {
        Intent intent = getIntent();
        if (intent == null) return null;
        return intent.getBundleExtra("initprops");
    }

    public void emitEvent(String eventName, WritableMap params) {
        if (reactView != null) {
            reactView.sendEvent(eventName, params);
        }
    }

    /**
     * Hiding is carried out by telling the view to initialise the React app.
     */
    @Override
    public void hideLoading() {
        if (reactView != null) {
            reactView.initReactApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactView != null) {
            reactView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The JS event is emitted after the default handling in both branches, including when
     * super.onBackPressed has run.
     */
    @Override
    public void onBackPressed() {
        if (reactView == null || !reactView.handleBackPressed()) {
            super.onBackPressed();
        }

        //通知JS返回事件
        emitEvent("onBackPressed", Arguments.createMap());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.reactView != null) {
            reactView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        if (reactView != null) {
            reactView.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent runs only when the view does not consume the intent.
        if (reactView == null || !reactView.handleNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity stops the host through onStopHost.
        if (reactView != null) {
            reactView.onStopHost();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (reactView != null) {
            reactView.setPermissionCallback(requestCode, permissions, grantResults);
        }
    }

    /**
     * The first resume only calls resumeNative. Later resumes call notifyResume first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!firstStart) {
            if (reactView != null) {
                reactView.notifyResume();
            }
        }
        firstStart = false;

        if (reactView != null) {
            reactView.resumeNative();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (dialogShowing && getLoadingDialog() != null) {
            getLoadingDialog().show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset on every stop, so a dialog dismissed meanwhile is not shown again.
        dialogShowing = false;
        if (getLoadingDialog() != null && getLoadingDialog().isShowing()) {
            dialogShowing = true;
            getLoadingDialog().hide();
        }
    }

    /**
     * Shows whichever of the two loading hooks is non-null. A dialog fragment is added through the
     * support fragment manager with the tag "loading".
     */
    public void showLoadingDialog() {
        if (getLoadingDialog() != null) {
            getLoadingDialog().show();
        }
        if (getLoadingDialogFragment() != null) {
            getLoadingDialogFragment().show(getSupportFragmentManager(), "loading");
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // The request goes through the view. With no view, nothing is requested and the listener
        // is not called.
        if (reactView != null) {
            reactView.requestPermissionsWithListener(permissions, requestCode, listener);
        }
    }

    @Override
    public void showLoading() {
        if (reactView != null) {
            reactView.showLoading();
        }
    }

    /**
     * 子类复写以反馈的loading
     */
    protected View createLoadingView() {
        return null;
    }

    /**
     * 需要显示的loadingdialog
     */
    public Dialog getLoadingDialog() {
        return null;
    }

    public DialogFragment getLoadingDialogFragment() {
        return null;
    }

    /**
     * Empty default implementation of the native method callback.
     */
    @Override
    public void invoke3(String componentName, ReadableMap options, Promise promise) {

    }

}
