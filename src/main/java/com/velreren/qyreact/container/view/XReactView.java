/*
 * Hosts a React Native root view inside a FrameLayout and forwards the hosting activity's
 * lifecycle, back, key, new-intent, activity-result and permission events to the instance manager
 * of the ReactNativeHost that a subclass supplies. A subclass calls startWithOptions, which stores
 * the component name and options and tags the options with a per-view UUID. It then either starts
 * the app at once or, in developer builds without overlay permission, sends the user to the
 * settings screen and starts the app later from onActivityResult. The same UUID keys the
 * ReactViewStateManager calls made on resume, pause and destroy. Developer builds can also show a
 * draggable toolbar with reload and dev-menu buttons.
 */
package com.velreren.qyreact.container.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;
import com.velreren.baselib.utils.StringUtils2;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.exception.ExceptionReporter;
import com.velreren.qyreact.utils.RnLogger;

import java.util.List;
import java.util.UUID;

/**
 * Both constructors need an Activity context: the first throws IllegalArgumentException for any
 * other context, and the second casts directly.
 */
public abstract class XReactView extends FrameLayout implements DefaultHardwareBackBtnHandler {
    /**
     * Request code for the overlay settings screen. onActivityResult matches it to start the app
     * once the permission has been granted.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1111;

    protected String componentName;
    protected Bundle launchOptions;

    /**
     * Filled lazily by getUniqueID and never cleared, so one view keeps the same id for its whole
     * life.
     */
    private String uniqueId;
    private Activity activity;
    private ReactRootView reactRootView;
    /**
     * Created only at the end of initReactApp; handleDevKeyEvent asserts it is non-null, so dev
     * key handling needs the view to have been started.
     */
    private DoubleTapReloadRecognizer doubleTapRecognizer;
    /**
     * Held from requestPermissionsWithListener until a result delivered to it returns true.
     */
    private PermissionListener permissionListener;
    /**
     * A pending permission result that waits for the next onResume, which runs it once and clears
     * it.
     */
    private Callback permissionCallback;
    private boolean showDevToolbar;

    /**
     * The height from the previous layout pass; onLayout compares against it so it acts only when
     * the height changes.
     */
    private int lastHeight;
    /**
     * When true, the root view is given an explicit pixel height equal to this view's height
     * instead of default layout params.
     */
    private boolean applyReactChildSize = false;
    private Fragment parentFragment;

    public XReactView(@NonNull Context context) {
        super(context);

        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("ReactView must be created by activity context!");
        }
        activity = (Activity) context;
    }

    public XReactView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    // 获取dev toolbar
    private View createDevToolbar() {
        LinearLayout toolbar = new LinearLayout(activity);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setBackgroundColor(Color.parseColor("#337abcfa"));
        // Being clickable makes the toolbar consume ACTION_DOWN in its own touch handling even
        // though the drag listener returns false for it, so the later ACTION_MOVE events still
        // reach the listener.
        toolbar.setClickable(true);
        //init refresh button with background selector
        RelativeLayout refresh = new RelativeLayout(activity);
        // The drawables are looked up by name at runtime, so these resources must exist in the app
        // package; getIdentifier yields 0 for a missing name, and getDrawable then throws.
        int selectorId = getResources().getIdentifier("react_fragment_dev_btn_selector", "drawable", activity.getPackageName());
        Drawable selector = getResources().getDrawable(selectorId);
        refresh.setBackgroundDrawable(selector);
        Button refreshBt = new Button(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(activity, 30), dpToPx(activity, 30));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        int refreshId = getResources().getIdentifier("react_native_debug_refresh", "drawable", activity.getPackageName());
        Drawable refreshDrawable = getResources().getDrawable(refreshId);
        refreshBt.setBackgroundDrawable(refreshDrawable);
        refresh.addView(refreshBt, params);
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(dpToPx(activity, 50), dpToPx(activity, 50));
        toolbar.addView(refresh, refreshParams);
        //init menu button with background selector
        RelativeLayout menu = new RelativeLayout(activity);
        menu.setBackgroundDrawable(getResources().getDrawable(selectorId));
        Button menuBt = new Button(activity);
        RelativeLayout.LayoutParams menuBtParams = new RelativeLayout.LayoutParams(dpToPx(activity, 30), dpToPx(activity, 30));
        menuBtParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int menuId = getResources().getIdentifier("react_native_debug_menu", "drawable", activity.getPackageName());
        Drawable menuDrawable = getResources().getDrawable(menuId);
        menuBt.setBackgroundDrawable(menuDrawable);
        menu.addView(menuBt, menuBtParams);
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(dpToPx(activity, 50), dpToPx(activity, 50));
        toolbar.addView(menu, menuParams);
        //set onTouchListener to move dev toolbar
        toolbar.setOnTouchListener(new OnTouchListener() {
            private int touchDownX;
            private int touchDownY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The coordinates are relative to the toolbar, and the toolbar follows the finger,
                // so the touch-down point stays a fixed anchor. For example, down at x=20 and a
                // move to x=35 gives a delta of 15; the toolbar shifts 15 px right and the finger
                // is back at x=20 relative to it.
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = x;
                    touchDownY = y;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int deltaX = x - touchDownX;
                    int deltaY = y - touchDownY;

                    int left = toolbar.getLeft() + deltaX;
                    int top = toolbar.getTop() + deltaY;
                    int right = toolbar.getRight() + deltaX;
                    int bottom = toolbar.getBottom() + deltaY;

                    // A move that would push any edge outside this view is dropped as a whole:
                    // left 10 with a delta of -15 gives -5, so the toolbar stays where it is.
                    if (left < 0 || right > getWidth() || top < 0 || bottom > getHeight()) {
                        return false;
                    }
                    toolbar.layout(left, top, right, bottom);
                    return true;
                }
                return false;
            }
        });

        refreshBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // getReactInstanceManager returns null when no host is supplied, and in that case
                // the click only logs.
                if (getReactInstanceManager() != null) {
                    getReactInstanceManager().getDevSupportManager().handleReloadJS();
                } else {
                    RnLogger.error("Failed to load ReactInstanceManager");
                }
            }
        });

        menuBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getReactInstanceManager() != null) {
                    getReactInstanceManager().showDevOptionsDialog();
                } else {
                    RnLogger.error("Failed to load ReactInstanceManager");
                }
            }
        });

        return toolbar;
    }

    private void initReactApp(){
        // getUniqueID creates the UUID only once, so this keeps the existing id. It is written
        // under "uniqueID" into the caller's Bundle if one was passed, and otherwise into a new
        // Bundle.
        uniqueId = getUniqueID();
        if(launchOptions != null){
            launchOptions.putString("uniqueID", uniqueId);
        }else{
            launchOptions = new Bundle();
            launchOptions.putString("uniqueID", uniqueId);
        }

        // The hook runs before the componentName check, so a subclass can still set componentName
        // or launchOptions there.
        onBeforeStart();

        if (TextUtils.isEmpty(componentName)) {
            throw new IllegalArgumentException("componentName must not be null");
        }
        boolean appStarted = false;
        // Only developer-support builds on API 23 and above ask for overlay permission; all other
        // cases start the app immediately below.
        if (getReactNativeHost() != null && getReactNativeHost().getUseDeveloperSupport() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext() != null) {
            // Get permission to show redbox in dev builds.
            if (!Settings.canDrawOverlays(getContext())) {
                Intent serviceIntent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
                String message = "Overlay permissions needs to be granted in order for react native apps to run in dev mode";
                RnLogger.info("ReactNative", message);

                // When a parent fragment is set, the result arrives in that fragment's
                // onActivityResult rather than the activity's; whichever receives it must pass it
                // to this view's onActivityResult for the deferred start to happen.
                if(getParentFragment() != null){
                    getParentFragment().startActivityForResult(serviceIntent, OVERLAY_PERMISSION_REQUEST_CODE);
                }else{
                    ((Activity) getContext()).startActivityForResult(serviceIntent, OVERLAY_PERMISSION_REQUEST_CODE);
                }
                // Here the flag means "start deferred": the app is started from onActivityResult
                // once overlay permission is granted.
                appStarted = true;
            }
        }

        // Here no toolbar has been added yet, so startApp with mayReset true appends the root view
        // as the first child.
        if (componentName != null && !appStarted) {
            startApp(componentName, true);
        }

        // Optional dev toolbar
        if (getUseDeveloperSupport() && showDevToolbar) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            addView(createDevToolbar(), params);
        }
        doubleTapRecognizer = new DoubleTapReloadRecognizer();
    }

    /**
     * On API 29 and above, if the hosting activity is the hard-coded class named below and is not
     * the top activity of the first app task, resume returns early, which also skips any pending
     * permission callback.
     */
    public void onResume(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.AppTask> infos = am.getAppTasks();
                if (infos != null && infos.size() > 0) {
                    ActivityManager.RecentTaskInfo info = am.getAppTasks().get(0).getTaskInfo();
                    ComponentName cn = info.topActivity;
                    if (cn != null) {
                        String topActivity = cn.getClassName();
                        String nowActivity = getContext().getClass().getCanonicalName();
                        // skip resuming while the main activity is not on top of its task
                        if (TextUtils.equals(nowActivity, "org.velreren.android.video.MainActivity") && !TextUtils.equals(topActivity, nowActivity)) {
                            return;
                        }

                    }
                }
            }
        }
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            // On API 29 and above, the host resumes only when ReactViewStateManager.requestResume
            // allows it for this id; on older releases it always resumes.
            boolean canResume = ReactViewStateManager.requestResume(getUniqueID());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (canResume) {
                    getReactNativeHost().getReactInstanceManager().onHostResume(activity, this);
                }
            } else {
                getReactNativeHost().getReactInstanceManager().onHostResume(activity, this);
            }
        }
        if (permissionCallback != null) {
            permissionCallback.invoke();
            permissionCallback = null;
        }
    }

    public abstract ReactNativeHost getReactNativeHost();

    /**
     * Clearing the field lets startApp run again, because startApp throws while a root view is
     * held.
     */
    public void unmountReactView() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }

    public Bundle getLaunchOptions() {
        return launchOptions;
    }

    public String getMainComponentName() {
        return componentName;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost() != null ? getReactNativeHost().getReactInstanceManager() : null;
    }

    public ReactRootView getReactRootView() {
        return reactRootView;
    }

    /**
     * An empty or missing id triggers generation of a random UUID, which is then reused on every
     * later call.
     */
    public final String getUniqueID() {
        if(StringUtils2.isEmpty(uniqueId)){
            uniqueId = UUID.randomUUID().toString();
        }
        return uniqueId;
    }

    public boolean getUseDeveloperSupport() {
        return getReactNativeHost() != null ? getReactNativeHost().getUseDeveloperSupport() : false;
    }

    /**
     * React Native calls this when the JS side does not consume a back press; it finishes the
     * activity unless the activity is already finishing.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Developer key shortcuts get the first chance at the event; otherwise normal view
        // handling applies.
        return handleDevKeyEvent(keyCode, event) ||
                super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posting moves setLayoutParams out of the current layout pass. Because lastHeight is
        // updated on every pass, one post is made per height change: 0 to 1200 posts, a later pass
        // at 1200 does not, and 1200 to 900 posts again; zero heights never post.
        if (applyReactChildSize && getHeight() > 0 && getHeight() != lastHeight && reactRootView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (reactRootView != null) {
                        reactRootView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getHeight()));
                    }
                }
            });
        }
        lastHeight = getHeight();
    }

    public void setApplyReactChildSize(boolean isApply) {
        applyReactChildSize = isApply;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Order: unmount the root view, drop this id from ReactViewStateManager, then destroy the host
     * if an instance exists.
     */
    public void destroy(){
        unmountReactView();
        ReactViewStateManager.unregister(getUniqueID());
        if(getReactNativeHost() != null){
            if(getReactNativeHost().hasInstance()){
                getReactNativeHost().getReactInstanceManager().onHostDestroy(activity);
            }
        }
    }

    public void onPause(){
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            // The view is marked paused even when onHostPause is skipped below.
            ReactViewStateManager.markPaused(getUniqueID());
            ReactInstanceManager instanceManager = getReactNativeHost().getReactInstanceManager();
            // The host is paused only from RESUMED; an AssertionError from the instance manager is
            // reported through ExceptionReporter instead of propagating.
            if (LifecycleState.RESUMED.equals(instanceManager.getLifecycleState())) {
                try {
                    instanceManager.onHostPause(activity);
                } catch (AssertionError e) {
                    ExceptionReporter.reportReactError("react_on_pause_fail", "", e, true);
                }
            }
        }
    }

    public boolean handleBackPressed() {
        // Returns true when the host is ready and the press has gone to the instance manager; if
        // JS does not handle it, the press comes back through invokeDefaultOnBackPressed.
        if (ReactHostManager.isHostReady(getReactNativeHost())) {
            getReactNativeHost().getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    //some initial can be done here
    public void onBeforeStart(){
    }

    /**
     * Subclasses start the view here; a second call while a root view is running makes startApp
     * throw IllegalStateException.
     */
    protected void startWithOptions(
            @NonNull String componentName,
            Bundle launchOptions,
            boolean showDevToolbar){
        this.componentName = componentName;
        this.launchOptions = launchOptions;
        this.showDevToolbar = showDevToolbar;
        initReactApp();
    }

    /**
     * mayReset is true for the immediate start from initReactApp and false for the deferred start
     * from onActivityResult.
     */
    private void startApp(String componentName, boolean mayReset) {
        if(reactRootView != null){
            throw new IllegalStateException("Cannot startApp while app is already running!");
        }
        reactRootView = createRootView();

        if(getReactNativeHost() == null){
            throw new NullPointerException("Have you created ReactHost?");
        }

        startReactApplication(
                reactRootView,
                getReactInstanceManager(),
                componentName,
                launchOptions,
                mayReset);
        // The deferred start (mayReset false) comes after the dev toolbar was added, so the root
        // view goes just below it.
        int index = !mayReset && getUseDeveloperSupport() && showDevToolbar ? getChildCount() - 1 : -1;
        // With the index from the line above, one existing child (the toolbar) gives index 0, so
        // the root view goes first and the toolbar moves to position 1; -1 appends at the end.
        // Sizing to getHeight applies only once this view has a measured height.
        if (applyReactChildSize && getHeight() > 0) {
            addView(reactRootView, index, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getHeight()));
        } else {
            addView(reactRootView, index);
        }
    }

    /**
     * This is an overridable hook; the default ignores mayReset and passes the rest to
     * ReactRootView.startReactApplication.
     */
    protected void startReactApplication(
            ReactRootView reactRootView,
            ReactInstanceManager reactInstanceManager,
            String componentName,
            Bundle launchOptions,
            boolean mayReset){
        reactRootView.startReactApplication(reactInstanceManager, componentName, launchOptions);
    }

    /**
     * For example, 30 dp at density 3.0 gives 90 px; any fractional pixels are truncated by the
     * int cast.
     */
    private int dpToPx(Context context, float dips) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * This is an overridable factory that startApp calls once per start.
     */
    public ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    /**
     * Returns whether the intent was forwarded, which happens only when the host already has an
     * instance.
     */
    public boolean handleNewIntent(Intent intent) {
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    /**
     * Once the root view and host exist, every result goes to the instance manager. Otherwise only
     * the overlay request code is handled: if permission is now granted the app starts with
     * mayReset false; if it was denied nothing starts and no new request is made.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (reactRootView != null && getReactNativeHost() != null) {
            getReactNativeHost().getReactInstanceManager().onActivityResult(
                    activity,
                    requestCode,
                    resultCode,
                    data);
        } else if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getContext())) {
                    if (componentName != null) {
                        startApp(componentName, false);
                    }
                    RnLogger.info("qyreact", "Overlay permissions have been granted.");
                }
            }
        }
    }

    /**
     * The request goes through the activity, which is why API 23 is the target here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsWithListener(String[] permissions, int requestCode, PermissionListener listener) {
        this.permissionListener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Wraps the result in a callback that onResume runs. The listener is cleared only when it
     * returns true, so a false return keeps it for a later result.
     */
    public void setPermissionCallback(final int requestCode, final String[] permissions, final int[] grantResults) {
        permissionCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    permissionListener = null;
                }
            }
        };
    }

    /**
     * Works only when the host has an instance and developer support is on: the MENU key opens the
     * dev options dialog, and a double-tapped R reloads the JS bundle.
     */
    private boolean handleDevKeyEvent(int keyCode, KeyEvent event) {
        if (getReactNativeHost() == null) {
            return false;
        }
        if (getReactNativeHost().hasInstance() && getReactNativeHost().getUseDeveloperSupport()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }

            boolean didDoubleTapR = Assertions.assertNotNull(doubleTapRecognizer)
                    .didDoubleTapR(keyCode, activity.getCurrentFocus());
            if (didDoubleTapR) {
                getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return false;
    }
}
