/*
 * Hosts a WebView that loads an H5 page from the "H5_URL" argument and connects it to native
 * features. findViews reads the URL, installs CustomClient and a WebChromeClient, and then loads
 * the page. CustomClient passes page navigations to TargetParser, whose callbacks handle login,
 * logout, sharing, calendar reminders and payment. Image uploads start in onShowFileChooser, which
 * may first ask for camera and storage permission; handleUploadFile then opens a chooser, and
 * onActivityResult returns the picked or captured Uri to the page. mFilePathCallback is the state
 * shared across these steps, and refreshUrl, set before login or payment, is reopened when a login
 * notification arrives.
 */
package com.iqiyi.mall.common.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.permission.CheckPermissionPresenter;
import com.iqiyi.mall.common.permission.ICheckPermissionView;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.CalendarNoticer;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.H5Utils;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.PermissionUtil;
import com.iqiyi.mall.common.util.SharePicGenerator.PicShareHelper;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.basepay.PayModule;

import app.media.data.model.bean.entity.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * 通用的H5页面
 */
public class H5PageFragment extends BaseFragment implements NotificationUtil.NotificationCenterDelegate, ICheckPermissionView {
    /**
     * Request codes passed to CheckPermissionPresenter; camera is asked first, and write storage
     * is asked after camera is granted.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 101;
    public static final int PERMISSIONS_REQUEST_WRITE = 103;
    protected String loadingUrl = null;
    /**
     * Request code for the image chooser; onActivityResult only delivers a picked Uri for this
     * code.
     */
    protected static final int REQUEST_CODE_AFTER_LOLLIPOP = 2;
    /**
     * Pending callback from the page's file input. Every path answers it, with null on cancel or
     * when it is replaced, and then clears it, so the page is not left waiting.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set below Android Q to the "file:"-prefixed path of the temp photo file.
     */
    protected String mCameraPhotoPath;
    /**
     * Output location handed to the camera app; this Uri is what the page receives when the
     * chooser returns RESULT_OK without a selected content Uri.
     */
    private Uri mCameraUri;

    protected WebView webView;
    protected OnFragmentInteractionListener mListener;
    protected CheckPermissionPresenter checkPermissionPresenter;
    protected String refreshUrl;


    /**
     * The name is "JPEG_" plus a yyyyMMdd_HHmmss stamp and "_". createTempFile adds a unique
     * suffix and ".jpg" in the public Pictures directory, so two captures in the same second do
     * not collide.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * Inserts an empty MediaStore image row and returns its Uri, which is the camera output on
     * Android Q and later. The external collection is used when storage is mounted, and the
     * internal one otherwise.
     */
    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getActivity().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Stores the URL under "H5_URL", the key findViews reads back.
     */
    public static H5PageFragment newInstance(String url) {
        H5PageFragment fragment = new H5PageFragment();
        Bundle args = new Bundle();
        args.putString("H5_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Destruction is posted to the UI thread because WebView methods must run on the thread that
     * created the view. Nothing is posted when no WebView was created.
     */
    public void destoyWebView() {
        if (webView != null) {
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    H5Utils.destroyWebView(webView);
                }
            });
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == R.id.EVENT_ID_LOGIN_NOTIFY) {
            //登录成功 webView 刷新一下
            if (!TextUtils.isEmpty(refreshUrl)) {
                if (refreshUrl.toLowerCase().startsWith("imall://")) {
                    TargetParser.getInstance().parseTarget(getActivity(), refreshUrl);
                } else if (refreshUrl.toLowerCase().startsWith("http://") || refreshUrl.toLowerCase().startsWith("https://")) {
                    loadUrl(refreshUrl);
                } else {
                    Log.d(TAG, "not support refreshUrl:" + refreshUrl);
                }
            }
        }
    }

    /**
     * A null webView is a no-op, and exceptions from loadUrl are printed rather than rethrown.
     */
    public void doLoadUrl(String url) {
        try {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_h5;
    }

    @Override
    protected void findViews(@NonNull View view) {
        // Arguments are null when the fragment was not built with newInstance. loadingUrl then
        // stays null and loadUrl returns without loading anything.
        if (getArguments() != null) {
            loadingUrl = getArguments().getString("H5_URL");
        }
        webView = (WebView) view.findViewById(R.id.container_wv);
        H5Utils.configWebView(context, webView);
        webView.setWebViewClient(new CustomClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (mListener != null) {
                    mListener.onTitleCallback(title);
                }
            }

            // On Android M and later without camera permission, the callback is stored and true is
            // returned so the page keeps waiting. onPermissionGranted or onPermissionDeniedTip
            // later calls handleUploadFile with it. Below M, permissions are granted at install
            // time, so the chooser opens at once.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CheckPermissionPresenter.hasSelfPermission(context, Manifest.permission.CAMERA)) {
                        return handleUploadFile(filePathCallback);
                    } else {
                        checkPermissionPresenter = new CheckPermissionPresenter(H5PageFragment.this, H5PageFragment.this);
                        checkPermissionPresenter.checkPermission(Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA, context.getString(R.string.permission_camera_tip));
                        mFilePathCallback = filePathCallback;
                        return true;
                    }
                } else {
                    return handleUploadFile(filePathCallback);
                }
            }
        });
        loadUrl(loadingUrl);
    }

    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    protected boolean handleUploadFile(ValueCallback<Uri[]> filePathCallback) {
        if (mFilePathCallback != null && mFilePathCallback != filePathCallback) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        boolean hasCamera = false;
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // The camera is only offered with both camera and storage permissions
            if (CheckPermissionPresenter.hasSelfPermission(context, Manifest.permission.CAMERA)
                    && CheckPermissionPresenter.hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hasCamera = true;
                Uri capturePhotoUri = null;
                // capturePhotoUri stays null if the temp file could not be created, and the camera
                // is then not offered.
                if (DeviceUtil.isAndroidQ()) {
                    // Android Q and later write through a MediaStore row; older versions use a
                    // file Uri to a temp file.
                    capturePhotoUri = createImageUri();
                } else {
                    try {
                        File photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                        if (photoFile != null) {
                            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            capturePhotoUri = Uri.fromFile(photoFile);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Kept so onActivityResult can return the camera output, because a capture written
                // to EXTRA_OUTPUT may come back without a data Uri.
                mCameraUri = capturePhotoUri;
                hasCamera = capturePhotoUri != null;
                // EXTRA_OUTPUT makes the camera write the full image to this Uri instead of
                // returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturePhotoUri);
            }
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent[] intentArray = null;
        if (hasCamera) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // EXTRA_INITIAL_INTENTS shows the camera beside the content pickers. With the empty array,
        // only the pickers appear.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, REQUEST_CODE_AFTER_LOLLIPOP);
        return true;
    }

    /**
     * Null or empty URLs are skipped here, so doLoadUrl only receives real addresses.
     */
    protected void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        doLoadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, answers a pending callback
        // with null. This includes results for unrelated requests that arrive while a chooser is
        // pending.
        if (REQUEST_CODE_AFTER_LOLLIPOP != requestCode || resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        } else {
            if (REQUEST_CODE_AFTER_LOLLIPOP == requestCode) {
                if (mFilePathCallback != null) {
                    // A gallery content Uri wins over the camera Uri. If neither exists, the page
                    // receives an array holding a single null element.
                    Uri result = (data != null && data.getData() != null) ? data.getData() : mCameraUri;
                    mFilePathCallback.onReceiveValue(new Uri[]{result});
                    mFilePathCallback = null;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    /**
     * Shows the loading indicator when a page starts and dismisses it when the page finishes or
     * fails. It cancels loads that hit an SSL error and hands each navigation to TargetParser.
     */
    class CustomClient extends WebViewClient {
        private static final int REQUESTCODE_CALENDAR_PERMISSION = 1002;

        /**
         * Builds a reminder set 3 minutes ahead from the target's title, notes and start and end
         * times, then runs one of three branches: cancel, add or query. Results reach the page
         * through javascript:subscribeCallback: 0 after a cancel, 1 after an add, and 1 or 0 for
         * whether the event exists. Failures only show a toast, and the page gets no callback.
         */
        @SuppressLint("MissingPermission")
        private void doCalendarSubscribe(Target target) {
            Target.BizParams bizParams = target.getBizParams();
            CalendarNoticer.NoticeConfig noticeConfig = new CalendarNoticer.NoticeConfig();
            noticeConfig.title = bizParams.getTitle();
            noticeConfig.starttime = NumberUtils.parseLong(bizParams.startTime);
            noticeConfig.endtime = NumberUtils.parseLong(bizParams.endTime);
            noticeConfig.remindersMins = 3;
            noticeConfig.description = bizParams.notes;
            if (bizParams.isCancelCalendarEvent()) {
                CalendarNoticer.doDeleteNotice(getActivity(), noticeConfig, new CalendarNoticer.INoticeCallback() {
                    @Override
                    public void onFailed(int value) {
                        ToastUtils.showText(getActivity(), "取消失败");
                    }

                    @Override
                    public void onSuccess() {
                        webView.loadUrl("javascript:subscribeCallback(" + 0 + ")");
                    }
                });
            } else if (bizParams.isAddCalendarEvent()) {
                CalendarNoticer.doAddNotice(getActivity(), noticeConfig, new CalendarNoticer.INoticeCallback() {
                    @Override
                    public void onFailed(int value) {
                        ToastUtils.showText(getActivity(), "添加失败");
                    }

                    @Override
                    public void onSuccess() {
                        String tip = "设置成功，将在开售前3分钟提醒哦";
                        if (!TextUtils.isEmpty(bizParams.successTips)) {
                            tip = bizParams.successTips;
                        }
                        ToastUtils.showText(getActivity(), tip);
                        webView.loadUrl("javascript:subscribeCallback(" + 1 + ")");
                    }
                });
            } else if (bizParams.isCalendarEventAdded()) {
                boolean isExist = false;
                // Without READ_CALENDAR the query is skipped, and the page is told 0.
                if (CheckPermissionPresenter.hasSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)) {
                    isExist = CalendarNoticer.queryCalenderEvent(getActivity(), noticeConfig);
                }
                String dynamicHref = isExist ? "1" : "0";
                webView.loadUrl("javascript:subscribeCallback(" + dynamicHref + ")");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoadingDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissLoadingDialog();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading a page whose certificate failed, so it is never
            // shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the fragment is detached, false is returned and the WebView loads the URL
            // itself.
            final FragmentActivity activity = getActivity();
            if (!isAdded() || activity == null) {
                return false;
            }
            return TargetParser.getInstance().parseTargeOnOverrideUrlLoading(activity, url, new TargetParser.TargetParseCallBack() {
                @Override
                public void login(String targetUrl) {
                    // Stored so that didReceivedNotification reopens this target after the login
                    // flow posts its notification.
                    refreshUrl = targetUrl;
                    LiteAccountActivity.start((Activity) context, 10);
                }

                @Override
                public void deleteAccount(boolean isLogin) {
                    // Only a logged-in user is cleared. The user info is cleared, a logout
                    // notification is posted, and the cookies are replaced with logged-out ones.
                    if (isLogin) {
                        UserInfoGetter.getInstance().clear();
                        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGOUT_NOTIFY);
                        H5Utils.clearCookie(getActivity());
                        H5Utils.syncUnLoginCookies(getActivity());
                    }
                }

                @Override
                public void backToLastPage(Target target) {
                    // Steps back in WebView history first; only when there is no history is the
                    // activity finished.
                    if (!goBack()) {
                        getActivity().finish();
                    }
                }

                @Override
                public void backToNative(Target target) {
                    getActivity().finish();
                }

                @Override
                public void share(Target target) {
                    // Without a target or its parameters, no dialog is shown.
                    if (target == null || target.getBizParams() == null) {
                        return;
                    }
                    ShareDialog.ShareInfo shareInfo = new ShareDialog.ShareInfo();
                    shareInfo.title = target.getBizParams().getTitle();
                    shareInfo.discription = target.getBizParams().getDescription();
                    shareInfo.url = target.getBizParams().getUrl();
                    shareInfo.thumbUrl = target.getBizParams().getImage();
                    // Hides the dialog items with these ids and shares the title, description, URL
                    // and image from the target.
                    ShareDialog.Builder builder = new ShareDialog.Builder(getActivity())
                            .showItem(5, false)
                            .showItem(6, false)
                            .showItem(7, false)
                            .showItem(8, false)
                            .showItem(16, false)
                            .showItem(17, false)
                            .setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(ShareDialog dialog, int itemId) {
                                    return false;
                                }
                            }).setShareInfo(shareInfo);
                    builder.show();
                }

                @Override
                public void onShareResutPic(Target target) {
                    if (target == null || target.getBizParams() == null) {
                        return;
                    }
                    PicShareHelper.get().sharePic(getActivity(), target);
                }

                @Override
                public void onSaveResutPic(Target target) {
                    if (target == null || target.getBizParams() == null) {
                        return;
                    }
                    PicShareHelper.get().savePic(getActivity(), target);
                }

                @Override
                public void onCalendarSubscribe(Target target) {
                    // The query branch skips the permission request because doCalendarSubscribe
                    // checks READ_CALENDAR itself. Adding or cancelling first needs both calendar
                    // permissions, and a denial leaves the page without a callback.
                    if (target.getBizParams().isCalendarEventAdded()) {
                        doCalendarSubscribe(target);
                    } else {
                        requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR,
                                        Manifest.permission.READ_CALENDAR},
                                REQUESTCODE_CALENDAR_PERMISSION, new PermissionUtil.RequestPermissionCallBack() {
                                    @Override
                                    public void permissionGranted() {
                                        doCalendarSubscribe(target);
                                    }

                                    @Override
                                    public void permissionDenied() {

                                    }

                                    @Override
                                    public void permissionOpenGuide(int requestCode) {
                                        if (requestCode == REQUESTCODE_CALENDAR_PERMISSION) {
                                            ToastUtils.showText(getActivity(), "提醒我需要打开日历权限");
                                        }
                                    }
                                });
                    }

                }

                @Override
                public void onPay(Target target) {
                    // Stores the target's refresh URL so that a later login notification reopens
                    // it.
                    refreshUrl = target.getBizParams().getRefreshUrl();
                    // Builds a MediaInfo from the target's order id and partner plus fixed values,
                    // and passes it to PayModule.pay.
                    MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder();
                    builder.withDuration(target.getBizParams().getOrderId());
                    builder.withPublishTime(target.getBizParams().getPartner());
                    builder.withSubtitle("common");
                    builder.withLevel("android-fanfan");
                    builder.withCount(1000);
                    builder.withSource("com.iqiyi.mall.fanfan");
                    builder.withRank("");
                    builder.withBadge("");
                    builder.withNote("");
                    MediaInfo payInfo = builder.build();
                    PayModule.pay(getActivity(), payInfo);

                }
            });

        }

    }

    /**
     * A camera grant chains into the storage request, and a storage grant opens the chooser.
     * handleUploadFile checks both permissions again before offering the camera.
     */
    @Override
    public void onPermissionGranted(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            checkPermissionPresenter.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE, getString(R.string.permission_wrtie_tip));
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            handleUploadFile(mFilePathCallback);
        }
    }

    @Override
    public void onPermissionDeniedTip(String permission, String tip) {
        // A denial of either permission still opens the chooser, which then offers only the
        // gallery.
        if (Manifest.permission.CAMERA.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            handleUploadFile(mFilePathCallback);
        }
    }

    @Override
    protected void registerNotifications() {
        super.registerNotifications();
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
    }

    @Override
    protected void unRegisterNotifications() {
        super.unRegisterNotifications();
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
    }

    /**
     * Receives each page title reported by onReceivedTitle.
     */
    public interface OnFragmentInteractionListener {
        void onTitleCallback(String title);
    }

}
