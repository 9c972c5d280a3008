/*
 * Base activity that wraps every page layout in a shared frame with a title bar, an error overlay
 * and a loading dialog. A subclass calls setContentView with its own layout. The override inflates
 * the shared base layout and adds the page layout into its content frame. It then runs init, which
 * may register a connectivity receiver, binds the title-bar views and calls initParams,
 * findViewByIds, addListener, registerNotifications and fetchPageData in that order. onCreate
 * subscribes to a close-page notification and onDestroy undoes it. Permission requests share one
 * request code and one pending callback field.
 */
package com.iqiyi.mall.common.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.CalendarNoticer;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.view.ErrorUiView;

/**
 * 所有业务Activity的基类,各个业务Activity都应继承自BaseActivity
 *
 */
public abstract class FFBaseActivity extends SwipeBackAppCompatActivity implements IBaseView {
    protected static final String PARAM       = "param";
    /**
     * Request code for every requestPermissions call made here; onRequestPermissionsResult handles
     * only this code and 1001.
     */
    private final         int     mRequestCode=1024;
    /**
     * Read by initBaseContent when the views are bound; after that, showTitleBar also updates the
     * view directly.
     */
    private boolean isShowTitleBar                = true;
    /**
     * True from onResume until onStop, and showLoading refuses to show the dialog while it is
     * false. It starts true, so a loading dialog can appear before the first onResume.
     */
    protected boolean isResuming                    = true;
    /**
     * Built on the first showLoading and then reused for every later call; dismissed in
     * hideLoading and onDestroy.
     */
    protected Dialog loadingDialog                = null;
    /**
     * Created only when isNetworkSwitchOpened returns true; a second registration reuses the same
     * instance.
     */
    private   ConnectionChangeReceiver receiver = null;
    protected ImageView mBackIv;
    private RelativeLayout         mTitleBar;
    private LinearLayout mTitleCloseLayout;
    private LinearLayout mTitleLeftLayout;

    protected RelativeLayout mContainer;
    protected TextView  mTitleTv;
    private LinearLayout mTitleRightLayout;
    protected ErrorUiView errorUiView;
    /**
     * Set to this in onCreate and null before it; the close-page delegate and write-storage
     * request go through it.
     */
    protected FragmentActivity mActivity;
    /**
     * Holds only the latest caller's callback, so a new request replaces any callback still
     * waiting for a result.
     */
    private RequestPermissionCallBack mRequestPermissionCallBack;
    protected NotificationUtil.NotificationCenterDelegate delegate;
    /**
     * Frame from the base layout that holds both the page layout and, once created, the error
     * view.
     */
    protected FrameLayout contentView;

    public RelativeLayout getContainer() {
        return mContainer;
    }

    /**
     * set TitleBar background color
     *
     * @param color
     */
    public void setTitleBarBgColor(int color) {
        // mTitleBar is bound only once setContentView has run, so calls made earlier are ignored
        // rather than failing.
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
        }
    }

    /**
     * Views are bound before the subclass hooks so findViewByIds and later hooks can use the title
     * views. fetchPageData runs last, after the listeners are in place.
     */
    private void init(View rootView) {
        // onDestroy uses the same check to unregister, so an override must return the same value
        // for the whole life of the activity.
        if (isNetworkSwitchOpened()) {
            registerNetworkReceiver();
        }

        initBaseContent();

        initParams();
        findViewByIds(rootView);
        addListener();
        registerNotifications();
        fetchPageData();
    }

    /**
     * The ids must exist in activity_base_activity; a missing rl_title would make setVisibility
     * fail here.
     */
    private void initBaseContent() {
        mTitleBar = findViewById(R.id.rl_title);
        // Goes through the overridable getter, so a subclass can force the title bar on or off.
        int visibility = isShowTitleBar() ? View.VISIBLE : View.GONE;
        mTitleBar.setVisibility(visibility);

        mBackIv = findViewById(R.id.iv_back);
        mContainer = findViewById(R.id.container);
        mTitleTv = findViewById(R.id.tv_title);
        mTitleRightLayout = findViewById(R.id.ll_right_btn_layout);
        mTitleLeftLayout = findViewById(R.id.ll_left_btn_layout);
        mTitleCloseLayout = findViewById(R.id.ll_close_btn_layout);
    }

    /**
     * Register network receiver
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // listen network changed
        if (receiver == null) {
            receiver = new ConnectionChangeReceiver();
        }
        registerReceiver(receiver, filter);
    }

    /**
     * Whether network change listening is enabled
     *
     * @return
     */
    protected boolean isNetworkSwitchOpened() {
        // Off by default; a subclass returns true to receive onNetWorkConnected callbacks.
        return false;
    }

    /**
     * Top margin of the error view
     *
     * @return
     */
    protected int marginTop() {
        // Read only when the error view is first created, as its top margin inside the content
        // frame.
        return 0;
    }

    /**
     * Bottom margin of the error view
     *
     * @return
     */
    protected int marginBottom() {
        // Read only when the error view is first created, as its bottom margin inside the content
        // frame.
        return 0;
    }

    /**
     * Called with true when either the mobile or the wifi network reports connected, false
     * otherwise.
     */
    protected void onNetWorkConnected(boolean isConnected) {

    }

    /**
     * Takes a View so it matches the click-handler signature; behaviour is changed by overriding
     * onBackBtnClick instead.
     */
    public void backBtnClick(View view) {
        onBackBtnClick();
    }

    public void closeBtnClick(View view) {
        onCloseBtnClick();
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so it applies to this exit. The two flags pick
        // a bottom slide, a side slide, or none, since 0,0 disables the animation.
        super.finish();

        if (isSupportExitActivityAnim()) {

            if (isSupportBottomExitActivityAnim()) {
                overridePendingTransition(R.anim.slide_down_global,
                        R.anim.slide_up_global);
            } else {
                overridePendingTransition(R.anim.slide_in_front_global,
                        R.anim.slide_out_right_global);
            }

        } else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Whether need finish Activity Animation
     *
     * @return
     */
    protected boolean isSupportExitActivityAnim() {
        return true;
    }

    /**
     * Whether need finish bottom Activity Animation
     *
     * @return
     */
    protected boolean isSupportBottomExitActivityAnim() {
        return false;
    }

    /**
     * Called when the error view is clicked to reload
     */
    protected void onReload() {

    }

    /**
     * Open Immersive permit
     *
     * @return
     */
    public boolean isOpenImmersive() {
        // Read only in onCreate, and only on Lollipop or later.
        return false;
    }

    /**
     * Init page parameters
     */
    public abstract void initParams();

    /**
     * Find views
     */
    public abstract void findViewByIds(View rootView);

    /**
     * Set listeners
     */
    public abstract void addListener();


    public void onBackBtnClick() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCloseBtnClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the translucent status flag, lays content out under the status bar and paints the
        // bar with colour c49.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isOpenImmersive()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.c49));
        }
        mActivity = this;
        // finish this page when the close-page event is posted
        delegate = new NotificationUtil.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                if (isCanFinishActivity()) {
                    mActivity.finish();
                }
            }
        };
        // Paired with removeObserver in onDestroy so a destroyed page no longer receives the
        // event.
        NotificationUtil.getInstance().addObserver(delegate, R.id.EVENT_ID_CLOSE_PAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResuming = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
        NotificationUtil.getInstance().removeObserver(delegate, R.id.EVENT_ID_CLOSE_PAGE);

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // unregister receiver when activity closed
        if (isNetworkSwitchOpened() && receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * <br> Title: check if can finish activity </br>
     * <br> Description: </br>
     */
    public boolean isCanFinishActivity() {
        // Return false to keep this page open when the close-page event arrives.
        return true;
    }

    /**
     * Check whether Activity is destroyed or finished
     *
     * @return true/false
     */
    public boolean isActivityInvalid() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Load page data; called after the views are set up and on reload
     */
    public void fetchPageData() {

    }

    /**
     * Subclasses pass their own layout; it ends up inside fl_content of the base layout rather
     * than as the window content.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.setContentView(R.layout.activity_base_activity);
        contentView = (FrameLayout) findViewById(R.id.fl_content);
        // Inflated with contentView as parent but not attached, so the page root keeps its
        // FrameLayout layout params when added on the next line.
        View view=inflater.inflate(layoutResID, contentView ,false);
        contentView.addView(view);
        // init receives the page layout root, not the base layout root.
        init(view);
    }


    public void setBackIcon(int resId) {
        // mBackIv is bound by setContentView, so this must be called after it.
        mBackIv.setBackgroundResource(resId);
    }

    public void setBackgroundResource(int resId) {
        // mContainer is bound by setContentView, so this must be called after it.
        mContainer.setBackgroundResource(resId);
    }

    /**
     *
     * @param resId
     */
    @Override
    public void setTitle(int resId) {
        if (mTitleTv != null) {
            mTitleTv.setText(resId);
        }
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }









    public boolean isShowTitleBar() {
        return isShowTitleBar;
    }

    public void setTilteAlpha(float alpha) {
        if (mTitleTv != null) {
            mTitleTv.setAlpha(alpha);
        }
    }

    /**
     * set the activity's title bar
     *
     * @param isShowTitleBar
     */
    public void showTitleBar(boolean isShowTitleBar) {
        // The flag is stored even before the views exist, so a call before setContentView still
        // takes effect when initBaseContent reads it.
        this.isShowTitleBar = isShowTitleBar;

        if (mTitleBar != null) {
            mTitleBar.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook called from init after addListener; pair it with unRegisterNotifications, which
     * onDestroy calls.
     */
    protected void registerNotifications() {
    }

    protected void unRegisterNotifications() {
    }

    /**
     * Set the activity's left button
     *
     * @param btn
     */
    public void setLeftBtn(View btn) {
        // The left slot holds one button: any earlier one is removed first.
        mTitleLeftLayout.removeAllViews();
        mTitleLeftLayout.addView(btn);
    }

    /**
     * Set the activity's right button
     *
     * @param btn
     */
    public void setRightBtn(View btn) {
        // The right slot appends, so calling this twice shows two buttons side by side.
        mTitleRightLayout.setVisibility(View.VISIBLE);
        mTitleRightLayout.addView(btn);
    }

    /**
     * show "close" title button
     */
    public void showCloseBtn() {
        // The close button stays hidden until this is called.
        mTitleCloseLayout.setVisibility(View.VISIBLE);
    }

    /** The QQ app's answer to a share from this page's share sheet goes back to the sheet's listener. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * network changed receiver
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A callback fires only when both the mobile and the wifi NetworkInfo exist. Example:
            // wifi connected and mobile not gives onNetWorkConnected(true); if either info is null
            // nothing is reported.
            if (context == null) {
                return;
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return;
            }
            NetworkInfo mobNetInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mobNetInfo != null && wifiNetInfo != null) {
                boolean isConnected = false;
                if (mobNetInfo.isConnected()) {
                    isConnected = true;
                } else if (wifiNetInfo.isConnected()) {
                    isConnected = true;
                }

                onNetWorkConnected(isConnected);
            }
        }
    }


    @Override
    public void showNoNetWorkUI(String Msg) {
        // The error view is created on first use and then given the type and message.
        if (errorUiView == null) {
            initErrorUi();
        }
        // 2: no network
        errorUiView.setErrorType(2, Msg);
    }

    @Override
    public void showErrorResponeseUI(String Msg) {
        if (errorUiView == null) {
            initErrorUi();
        }
        // 3: error response
        errorUiView.setErrorType(3, Msg);
    }

    @Override
    public void showWeakNetWorkUI(String Msg) {
        if (errorUiView == null) {
            initErrorUi();
        }
        // 1: weak network
        errorUiView.setErrorType(1, Msg);
    }

    @Override
    public void showEmptyUI(String Msg) {
        if (errorUiView == null) {
            initErrorUi();
        }
        // 4: empty
        errorUiView.setErrorType(4, Msg);
    }

    @Override
    public void hideErrorUI() {
        // Does nothing if the error view was never created or is already hidden.
        if (errorUiView != null) {
            if (errorUiView.getVisibility() == View.VISIBLE) {
                errorUiView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires contentView, so it only works after setContentView. The error view is added after
     * the page layout and therefore draws on top of it.
     */
    public void initErrorUi() {
        errorUiView = new ErrorUiView(this);
        errorUiView.setVisibility(View.GONE);
        errorUiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap hides the error view and reloads through fetchPageData, then lets the
                // subclass react in onReload.
                hideErrorUI();
                fetchPageData();
                onReload();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = marginBottom();
        params.topMargin = marginTop();
        contentView.addView(errorUiView,params);
    }

    @Override
    public void showLoading() {
        // Posts to the UI thread, so this overload may be called from a worker thread;
        // showLoading(String) does not switch threads itself.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading("");
            }
        });
    }

    @Override
    public void showLoading(String msg) {
        // Skips when the dialog is already showing or the page is not between onResume and onStop.
        if(loadingDialog!=null  && loadingDialog.isShowing()){
            return;
        }
        if (!isResuming) {
            return;
        }
        // The message is set only when the dialog is first built. Example: showLoading("A"),
        // hideLoading, then showLoading("B") still shows "A".
        if (loadingDialog == null) {

            View layout = LayoutInflater.from(this).inflate(R.layout.layout_loading, null);
            ((TextView) layout.findViewById(R.id.tv_loading)).setText(msg);
            View loadingRv = layout.findViewById(R.id.loading_view);
            if (loadingRv != null) {
                // Assumes the loading view's background is an AnimationDrawable and starts its
                // frame animation once, at build time.
                AnimationDrawable animationDrawable = (AnimationDrawable) loadingRv.getBackground();
                animationDrawable.start();
            }
            loadingDialog = new Dialog(this, R.style.loading_dialog);
            // The user can dismiss the dialog by touching outside it.
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    protected void requestWriteExternalStoragePermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Passes no callback, so the outcome reaches only onRequestPermissionsResult and nobody is
        // told granted or denied.
        requestPermissions(mActivity, perms, null);
    }

    /**
     * The callback is stored first so the asynchronous result can reach it. The loop stops at the
     * first denied permission and requests the whole array under mRequestCode. If none is denied,
     * granted is called at once without a system dialog. Example: CAMERA granted and STORAGE
     * denied gives one request for both.
     */
    public void requestPermissions(Context context, String[] permissions, RequestPermissionCallBack callback) {
        this.mRequestPermissionCallBack = callback;
        boolean isGrantedAll = true;
        for (String permission : permissions) {
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkSelfPermission == PackageManager.PERMISSION_DENIED) {
                isGrantedAll = false;
                // context is cast to Activity, so the caller must pass an Activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
                }else {
                    ActivityCompat.requestPermissions((Activity) context, permissions, mRequestCode);
                }
                break;
            }
        }
        if(isGrantedAll && mRequestPermissionCallBack != null){
            mRequestPermissionCallBack.granted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder permissionStr = new StringBuilder();
        for (String permission: permissions) {
            permissionStr.append(permission + "\r\n");
        }

        switch (requestCode) {
            case mRequestCode:
                boolean isGrantedAll = true;
                // Stops at the first denied entry. shouldShowRequestPermissionRationale is false
                // after a denial with "don't ask again", and then a dialog offers the app
                // settings; otherwise denied is reported directly.
                for (int i = 0; i < grantResults.length; i++) {
                    if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                        isGrantedAll = false;
                        boolean denied = ActivityCompat.shouldShowRequestPermissionRationale(FFBaseActivity.this, permissions[i]);
                        if(!denied){
                            FFSimpleDialog ffSimpleDialog = new FFSimpleDialog(FFBaseActivity.this);
                            ffSimpleDialog.setContent(getString(R.string.permission_picture_request));
                            ffSimpleDialog.setRightButton(getString(R.string.permission_setting));
                            ffSimpleDialog.setLeftButton(getString(R.string.cancel));
                            ffSimpleDialog.setTitle(getString(R.string.permission_picture_write_deny));
                            ffSimpleDialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                                @Override
                                public void OnLeftClick() {
                                    if(mRequestPermissionCallBack!=null){
                                        mRequestPermissionCallBack.denied();
                                    }
                                }

                                @Override
                                public void OnRightClick() {
                                    Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    settingIntent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                                    startActivity(settingIntent);
                                }
                            });
                            ffSimpleDialog.show();
                        }else{
                            if(mRequestPermissionCallBack!=null){
                                mRequestPermissionCallBack.denied();
                            }
                        }
                        break;
                    }
                }
                // granted fires when no entry is denied, which includes an empty grantResults
                // array.
                if(isGrantedAll && mRequestPermissionCallBack!=null){
                    mRequestPermissionCallBack.granted();
                }
                break;
            case 1001: // the calendar reminder's request (CalendarNoticer): its presenter takes the answer
                // The presenter is a static field on CalendarNoticer and may be null when no
                // calendar request is pending.
                if (CalendarNoticer.checkPermissionPresenter != null) {
                    CalendarNoticer.checkPermissionPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    /**
     * Receives the outcome of requestPermissions: granted when every permission is held, denied
     * when one is refused.
     */
    public interface RequestPermissionCallBack {
        void granted();
        void denied();
    }

}
