/*
 * Drives avatar and nickname editing for an account screen: it offers a picker (a popup window or
 * a bottom menu), gets an image from the camera or the gallery, sends it through a square crop and
 * uploads the cropped file, or imports an icon and nickname from a linked third-party account
 * instead. Local images move from startImageIntent through onActivityResult, saveGalleryImage and
 * startCrop to processPickedImage and uploadAvatarFile, and the upload result arrives as a message
 * on uploadHandler. Imported icons go through static callbacks that hold soft references to the
 * activity, views and listener, and end in updateAvatarUrl. avatarPath is the shared temp-file
 * path that each step rewrites, and it survives recreation through saveAvatarState and the
 * constructor. The static avatarUpdated and finishOnBack flags are shared by all instances and
 * decide whether back finishes the activity.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportLoginModuleHelper;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.pui.login.LoginConditions;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.exui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import lite.bitmap.util.BitmapFiles;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.widget.menu.BottomMenuDialog;
import org.velreren.basecore.widget.menu.MenuItem2;
import org.velreren.video.module.icommunication.Callback;

import passport.ui.dialog.PassportDialogs;
import psdk.view.PDV;

/**
 * Serves as the click listener for both popup layouts; onClick routes by view id, so the ids wired
 * in showCenterPopup and showBottomPopup must match its branches.
 */
public class AvatarEditor implements View.OnClickListener {
    public static String qqImgTemp = "qqImgTemp";
    private PBActivity activity;
    public PDV avatarView;
    public EditText nicknameEdit;

    public PopupWindow popupWindow;
    private View anchorView;

    private String avatarPath;
    private AvatarPickListener editView;
    /**
     * Starts true and is cleared by saveAvatarState, so clearTempImage keeps the temp file while a
     * saved avatarPath may still point at it; the constructor sets it back to true.
     */
    private boolean shouldClearTemp = true;
    private Fragment fragment;
    /**
     * 0 by default and 1 when built for PhoneEditInfoFragment; any other value would make
     * reloadAvatar do nothing.
     */
    int sourceType = 0;
    /**
     * Static, so a successful upload or import in any instance is seen by every instance and
     * outlives this object; onBackPressed reads it through getAvatarUpdated.
     */
    private static boolean avatarUpdated;
    private boolean youthMode;
    /**
     * Static and set only through setFinishOnBack; onBackPressed finishes the activity only when
     * this and avatarUpdated are both true.
     */
    private static boolean finishOnBack;

    /**
     * True on API 19 and above; it selects the gallery intent in startImageIntent and decides
     * whether startCrop asks for a fixed output size.
     */
    private static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    // what == 1: upload succeeded, what == 2: upload failed
    private final Handler uploadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped while activity is null, so no toast or listener call happens
            // then.
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        setAvatarUpdated(true);
                        editView.hideLoading();
                        // On success obj is the uploaded avatar URL, possibly empty; it goes
                        // unchanged to the listener and, outside youth mode, to applyIconUrl.
                        String avatarUrl = (String) msg.obj;
                        editView.onIconSaved(avatarUrl);
                        // Two flags pick the toast: the icon-auditing preference chooses the
                        // auditing string over the success string, and youthMode chooses which of
                        // the paired strings is shown.
                        if (PassportPrefs.getIconAuditing()) {
                            ToastUtils2.showToastRes(activity, youthMode ? R.string.psdk_icon_upload_auditing : R.string.psdk_avatar_upload_auditing);
                        } else {
                            ToastUtils2.showToastRes(activity, youthMode ? R.string.psdk_youth_upload_pic_success : R.string.psdk_tips_upload_avator_success);
                        }
                        if (!StringUtils2.isEmpty(avatarUrl)) {
                            editView.onInfoChanged();
                        }
                        // Youth mode leaves the stored login icon and avatarView alone;
                        // applyIconUrl itself ignores an empty URL.
                        if (!youthMode) {
                            applyIconUrl((String) msg.obj);
                        }
                        break;
                    case 2:
                        editView.hideLoading();
                        // A String payload is a server message; any other payload falls back to
                        // the generic failure string for the current mode.
                        if (msg.obj instanceof String) {
                            if (((String) msg.obj).startsWith("P00181")) {
                                String msgObj = (String) msg.obj;
                                // Messages starting with P00181 carry dialog text after the first
                                // '#': for "P00181#text" endIndex is 6 and the dialog shows
                                // "text"; with no '#', indexOf gives -1 and substring(0) shows the
                                // whole message.
                                final int endIndex = msgObj.indexOf("#");
                                PassportDialogs.showErrorDialog(activity, msgObj.substring(endIndex + 1), null);
                            } else {
                                ToastUtils2.showToast(AppContext.getContext(), (String) msg.obj);
                            }
                        } else {
                            ToastUtils2.showToastRes(AppContext.getContext(), youthMode ? R.string.psdk_youth_upload_pic_failed : R.string.psdk_tips_upload_avator_failure);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Views are not passed in here: avatarView and nicknameEdit are public fields that the owner
     * assigns, and initViews or setYouthMode touch them only when they are non-null.
     */
    public AvatarEditor(PBActivity activity, Fragment fragment, AvatarPickListener editView, View anchorView, Bundle savedInstanceState) {
        if (fragment instanceof PhoneEditInfoFragment) {
            sourceType = 1;
        }
        this.activity = activity;
        this.fragment = fragment;
        this.editView = editView;
        this.anchorView = anchorView;
        // Restores the temp path that saveAvatarState stored under the same key, so a crop result
        // that arrives after recreation still finds its file.
        if (savedInstanceState != null) {
            avatarPath = savedInstanceState.getString("mAvatarPath");
        }
        shouldClearTemp = true;
    }

    /**
     * Pingback parameter: "0" while the icon is flagged incomplete, otherwise "1"; takePhoto and
     * pickFromAlbum compute the same value inline.
     */
    private String getYouthParam() {
        return PassportPrefs.isIconIncomplete() ? "0" : "1";
    }
    public static boolean getAvatarUpdated() {
        return avatarUpdated;
    }

    /**
     * Item order matters: positions 0 and 1 are always gallery then camera, a wx item is added at
     * 2 only when canQuickLogin passes, and the qq item follows at 2 or 3 when canUseOneKeyLogin
     * passes.
     */
    private void showPickDialog() {
        boolean canUseWx = false;
        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(activity.getResources().getString(R.string.psdk_choose_pic_from_gallery)));
        menuItems.add(new MenuItem2(activity.getResources().getString(R.string.psdk_choose_pic_from_camera)));
        if (LoginConditions.canQuickLogin(activity, false)) {
            canUseWx = true;
            menuItems.add(new MenuItem2(activity.getResources().getString(R.string.psdk_use_wechat_icon), ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_wx_icon)));
        }
        if (LoginConditions.canUseOneKeyLogin(activity)) {
            menuItems.add(new MenuItem2(activity.getResources().getString(R.string.psdk_use_qq_icon), ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_qq_icon)));
        }
        BottomMenuDialog.BottomMenuBuilder builder = new BottomMenuDialog.BottomMenuBuilder(activity);
        builder.setItems(menuItems);
        builder.setConfirmButton("取消", null);
        // Copied into a final local so the listener can tell what index 2 means: with canUseWx
        // true, 2 is the wx item and 3 the qq item; with it false, 2 falls to the else branch and
        // opens the qq path.
        final boolean finalCanUseWx = canUseWx;
        builder.setOnItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position == 0) {
                    pickFromAlbum();
                } else if (position == 1) {
                    takePhoto();
                } else if (position == 2 && finalCanUseWx) {
                    useWechatIcon();
                } else {
                    useQqIcon();
                }
            }
        });
        builder.show();
    }

    private void useQqIcon() {
        fetchQqIcon(activity, editView, avatarView);
        PingbackSender.send(" ins_icon_from_qq", "Passport", "profile_edit", getYouthParam());
    }

    /**
     * Shows loading before the upload; uploadHandler hides it again on both outcome messages.
     */
    private void reloadAvatar(String avatarPath) {
        if (sourceType == 0) {
            editView.showLoading();
            uploadAvatarFile(avatarPath);
        } else if (sourceType == 1) {
            editView.showLoading();
            uploadAvatarFile(avatarPath);
        }
    }

    private void useWechatIcon() {
        fetchWechatIcon(activity, editView, avatarView);
        PingbackSender.send(" ins_icon_from_wechat", "Passport", "profile_edit", getYouthParam());
    }

    /**
     * The choice branches dismiss popupWindow and set it to null, so the next show call inflates a
     * fresh layout; the root and cancel branches only dismiss it and keep the window for reuse.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.avatar_popup_menu_choice_one) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            takePhoto();
        } else if (i == R.id.avatar_popup_menu_choice_two) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            pickFromAlbum();
        } else if (i == R.id.avatar_root_layout || i == R.id.avatar_popup_cancel) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (i == R.id.avatar_popup_menu_choice_wechat) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            useWechatIcon();
        } else if (i == R.id.avatar_popup_menu_choice_qq) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            useQqIcon();
        }
    }

    private static void setAvatarUpdated(boolean avatarUpdated) {
        AvatarEditor.avatarUpdated = avatarUpdated;
    }

    public static void setFinishOnBack(boolean finishOnBack) {
        AvatarEditor.finishOnBack = finishOnBack;
    }

    /**
     * The camera intent is started from the permission callback, not directly, so nothing opens
     * until PBActivity reports the result for the request made with code 1.
     */
    private void takePhoto() {
        if (LoginManager.getInstance().shouldSendPingback()) {
            PingbackSender.send("psprt_photo", "", "profile_edit", PassportPrefs.isIconIncomplete() ? "0" : "1");
        }
        activity.requestPermission("android.permission.CAMERA", 1, new PBActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(String permission, boolean shouldShowRequest, boolean hasPermission) {
                AppContext.getClient().getPermissionTracker().onCameraResult(activity, shouldShowRequest, hasPermission);
                if (shouldShowRequest) {
                    startImageIntent(0);
                }
            }

            @Override
            public void onPermissionDenied(boolean hasPermission, boolean neverAsk) {
                AppContext.getClient().getPermissionTracker().onCameraRejected(activity, hasPermission, neverAsk);
            }
        });
    }

    /**
     * Same pattern as takePhoto, but with the storage permission and code 3, and the callback
     * starts the gallery intent (type 1).
     */
    private void pickFromAlbum() {
        if (LoginManager.getInstance().shouldSendPingback()) {
            PingbackSender.send("psprt_album", "", "profile_edit", PassportPrefs.isIconIncomplete() ? "0" : "1");
        }
        activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 3, new PBActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(String permission, boolean shouldShowRequest, boolean hasPermission) {
                AppContext.getClient().getPermissionTracker().onStorageResult(activity, shouldShowRequest, hasPermission);
                if (shouldShowRequest) {
                    startImageIntent(1);
                }
            }

            @Override
            public void onPermissionDenied(boolean hasPermission, boolean neverAsk) {
                AppContext.getClient().getPermissionTracker().onStorageRejected(activity, hasPermission, neverAsk);
            }
        });
    }

    /**
     * Shows progress first; QqLoginCallback dismisses it on failure or just before uploadIcon,
     * which shows it again.
     */
    public void requestQqLogin() {
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        PassportLoginModuleHelper.requestStatusA(new QqLoginCallback(activity, nicknameEdit, avatarView, editView));
    }

    /**
     * Without network info it only toasts and returns, so no receiver is registered and no
     * progress is shown.
     */
    public void requestWechatLogin() {
        if (PsdkNetUtils.getNetworkInfo((Context) activity) == null) {
            ToastUtils2.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
            return;
        }
        // One receiver per editor is created lazily and reused; it unregisters itself in
        // onReceive, so each call registers it again for the next code broadcast.
        if (wxReceiver == null) {
            wxReceiver = new WxCodeReceiver(activity, nicknameEdit, avatarView, editView);
        }
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(wxReceiver, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        activity.showProgressMessage(activity.getString(R.string.psdk_loading_wait));
        PassportHelper.loginWithWeixin();
    }


    /**
     * Deletes the shared temp image unless saveAvatarState has run on this instance.
     */
    public void clearTempImage() {
        if (this.shouldClearTemp) {
            AvatarFileUtils.deleteTempImage(activity, "EditPersonalTemp");
        }
    }

    WxCodeReceiver wxReceiver;

    /**
     * Static and holding soft references, so a pending broadcast doesn't keep the activity, views
     * or listener alive; each use must allow for get() returning null.
     */
    private static class WxCodeReceiver extends BroadcastReceiver {
        private SoftReference<PBActivity> activityRef;
        private SoftReference<EditText> nicknameRef;

        private SoftReference<ImageView> imageRef;
        private SoftReference<AvatarPickListener> editViewRef;

        private WxCodeReceiver(PBActivity activity, EditText nickname, ImageView avatar, AvatarPickListener editView) {
            this.activityRef = new SoftReference<>(activity);
            this.nicknameRef = new SoftReference<>(nickname);
            this.imageRef = new SoftReference<>(avatar);

            this.editViewRef = new SoftReference<>(editView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before anything else, so one broadcast is handled per registration,
            // whether or not it carries a code.
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(this);
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");

                // A null intent or a missing code extra falls through to dismissing progress and
                // showing the auth error toast.
                if (wxCode != null) {
                    AvatarEditor.uploadWxCode(wxCode, activityRef, imageRef, nicknameRef, editViewRef);
                    return;
                }
            }
            if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
            }
            LogBuffer.log("EditNameIconViewHolder", "intent is null or wxCode is null");
            ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_auth_err);
        }
    }

    /**
     * Passes type 29 with an empty openId and accessToken and the code in the wxCode slot;
     * QqLoginCallback uses type 4 and fills the slots the other way round.
     */
    private static void uploadWxCode(String wxCode, SoftReference<PBActivity> activityRef, SoftReference<ImageView> imageRef, SoftReference<EditText> nicknameRef, SoftReference<AvatarPickListener> editViewRef) {
        uploadIcon(activityRef, 29, "", "", wxCode, imageRef, nicknameRef, editViewRef);
    }

    /**
     * Receives a JSON string; an empty result is treated as a failure and goes to onFail.
     */
    private static class QqLoginCallback extends Callback<String> {
        SoftReference<PBActivity> activityRef;
        SoftReference<EditText> nicknameRef;
        SoftReference<ImageView> imageRef;
        SoftReference<AvatarPickListener> editViewRef;

        QqLoginCallback(PBActivity activity, EditText nickname, ImageView avatar, AvatarPickListener editView) {
            this.activityRef = new SoftReference<>(activity);
            this.nicknameRef = new SoftReference<>(nickname);
            this.imageRef = new SoftReference<>(avatar);
            this.editViewRef = new SoftReference<>(editView);
        }

        @Override
        public void onSuccess(String result) {
            if (StringUtils2.isEmpty(result)) {
                onFail(null);
                return;
            }
            // Loading is dismissed before parsing; uploadIcon shows it again at once, and on a
            // parse error onFail dismisses it a second time before showing the auth error toast.
            if (activityRef.get() != null) {
                activityRef.get().dismissLoading();
            }
            try {
                JSONObject obj = new JSONObject(result);
                // openId comes from the uid key and accessToken from access_token; both go to
                // uploadIcon with type 4 and an empty wxCode.
                String openId = JsonUtils.readString(obj, "uid");
                String accessToken = JsonUtils.readString(obj, "access_token");
                JsonUtils.readString(obj, "expires_in");
                AvatarEditor.uploadIcon(activityRef, 4, openId, accessToken, "", imageRef, nicknameRef, editViewRef);
            } catch (JSONException e) {
                ErrorReporter.report(e);
                onFail(null);
            }
        }

        @Override
        public void onFail(Object object) {
            if (activityRef.get() != null) {
                PBActivity activity = activityRef.get();
                activity.dismissLoading();
                ToastUtils2.showToastRes(activity, R.string.psdk_auth_err);
            }
        }
    }

    /**
     * Shared by both import routes: it asks PassportExtraApi for the third-party profile, then
     * passes a non-empty icon URL to updateAvatarUrl, which applies both icon and nickname; with
     * no icon only the nickname is filled.
     */
    private static void uploadIcon(final SoftReference<PBActivity> activityRef, int type, String openId, String accessToken, String wxCode, final SoftReference<ImageView> imageRef, final SoftReference<EditText> nicknameRef, final SoftReference<AvatarPickListener> editViewRef) {
        if (activityRef.get() != null) {
            activityRef.get().showProgressMessage(activityRef.get().getString(R.string.psdk_loading_wait));
        }
        PassportExtraApi.getThirdExtInfo(type, openId, accessToken, wxCode, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result == null) {
                    onFailed(null);
                    return;
                }
                // optString returns an empty string for a missing key, so a missing icon lands in
                // the else branch and a missing nickname is skipped by fillNickname.
                String avatarUrl = result.optString("icon");
                String nickname = result.optString("nickname");
                if (!StringUtils2.isEmpty(avatarUrl)) {
                    AvatarEditor.updateAvatarUrl(activityRef, editViewRef, imageRef, avatarUrl, nicknameRef, nickname);
                } else {
                    if (activityRef.get() != null) {
                        activityRef.get().dismissLoading();
                    }
                    ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_tips_upload_avator_failure);
                    AvatarEditor.fillNickname(nicknameRef.get(), nickname);
                }
            }

            @Override
            public void onFailed(Object object) {
                PBActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissLoading();
                    // A String failure payload is shown as it is; anything else gets the generic
                    // network-failure string.
                    if (object instanceof String) {
                        ToastUtils2.showToast(activity, (String) object);
                    } else {
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    /**
     * Does nothing while the activity is finishing. The window is inflated once and reused; only
     * the two choices and the root are wired, so this layout has no import options.
     */
    public void showCenterPopup() {
        if (!this.activity.isFinishing()) {
            if (this.popupWindow == null) {
                View popupView = LayoutInflater.from(this.activity).inflate(R.layout.psdk_avatar_modify_popup_menu_layout, null);
                // With MATCH_PARENT width and height, the transparent root covers the
                // screen and catches outside taps.
                this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View choiceOne = popupView.findViewById(R.id.avatar_popup_menu_choice_one);
                View choiceTwo = popupView.findViewById(R.id.avatar_popup_menu_choice_two);

                choiceOne.setOnClickListener(this);
                choiceTwo.setOnClickListener(this);
                View root = popupView.findViewById(R.id.avatar_root_layout);
                root.setOnClickListener(this);
            }
            this.popupWindow.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * When the preference selects the bottom menu dialog, the popup window is never built.
     * Otherwise it is built once, and each import row stays hidden unless its login condition
     * passes; the conditions are read only at build time, so a reused window keeps its first
     * visibility.
     */
    public void showBottomPopup() {
        if (PassportSpUtils.useBottomMenuDialog()) {
            showPickDialog();
            return;
        }
        if (this.popupWindow == null) {
            View popupView = LayoutInflater.from(this.activity).inflate(R.layout.psdk_avatar_modify_popup_menu_bottom_layout, null);
            this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable so the full-screen window takes input; it closes through the cancel
            // button, a menu choice or onBackPressed.
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(false);

            TextView choiceOne = (TextView) popupView.findViewById(R.id.avatar_popup_menu_choice_one);
            TextView choiceTwo = (TextView) popupView.findViewById(R.id.avatar_popup_menu_choice_two);
            if (LoginConditions.canQuickLogin(activity, false)) {
                popupView.findViewById(R.id.rl_wx_import).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.avatar_popup_menu_choice_wechat).setOnClickListener(this);
            }
            if (LoginConditions.canUseOneKeyLogin(activity)) {
                popupView.findViewById(R.id.rl_qq_import).setVisibility(View.VISIBLE);
                popupView.findViewById(R.id.avatar_popup_menu_choice_qq).setOnClickListener(this);
            }

            choiceOne.setOnClickListener(this);
            choiceTwo.setOnClickListener(this);
            View cacleButton = popupView.findViewById(R.id.avatar_popup_cancel);
            cacleButton.setOnClickListener(this);
        }
        this.popupWindow.showAtLocation(this.anchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Called with a non-empty URL from uploadIcon and IconUrlCallback. PassportExtraApi.clearIcon
     * is the server step, and only its success changes local state.
     */
    private static void updateAvatarUrl(final SoftReference<PBActivity> activityRef, final SoftReference<AvatarPickListener> editViewRef, final SoftReference<ImageView> imageRef, final String avatarUrl, final SoftReference<EditText> nicknameRef, final String nickname) {
        PassportExtraApi.clearIcon(avatarUrl, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Every reference is null-checked here because IconUrlCallback passes a null
                // nicknameRef and any soft reference may have been cleared.
                if (!(activityRef == null || activityRef.get() == null)) {
                    activityRef.get().dismissLoading();
                }
                // After success the icon no longer counts as incomplete and avatarUpdated becomes
                // true, which lets onBackPressed finish the activity when finishOnBack is set.
                PassportPrefs.setIconIncompleteFlag(false);
                AvatarEditor.setAvatarUpdated(true);
                UserInfo info = AppContext.getUserInfo();
                // The stored user info is rewritten only when the URL differs from the current
                // login icon.
                if (!avatarUrl.equals(AppContext.getCurrentUser().getLoginResponse().icon)) {
                    info.getLoginResponse().icon = avatarUrl;
                    AppContext.setUserInfo(info);
                }
                if (!(imageRef == null || imageRef.get() == null)) {
                    imageRef.get().setImageURI(Uri.parse(avatarUrl));
                }
                if (!(editViewRef == null || editViewRef.get() == null)) {
                    editViewRef.get().onIconSaved(avatarUrl);
                }
                // IconUrlCallback passes a null nicknameRef and an empty nickname, so on its path
                // the nickname field is never touched.
                if (nicknameRef != null) {
                    AvatarEditor.fillNickname(nicknameRef.get(), nickname);
                }
            }

            @Override
            public void onFailed(Object object) {
                // The nickname is still filled on failure, so the profile nickname is applied even
                // when the icon is not.
                if (!(activityRef == null || activityRef.get() == null)) {
                    activityRef.get().dismissLoading();
                }
                ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_tips_upload_avator_failure);
                if (nicknameRef != null) {
                    AvatarEditor.fillNickname(nicknameRef.get(), nickname);
                }
            }
        });
    }

    /**
     * Skips an empty nickname or a null field; otherwise it replaces the text and moves the cursor
     * to the end, which also fires NicknameWatcher.
     */
    private static void fillNickname(EditText nicknameEdit, String nickname) {
        if (!StringUtils2.isEmpty(nickname) && nicknameEdit != null) {
            nicknameEdit.setText(nickname);
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
    }

    /**
     * Same as setYouthMode(false): default head image and the nickname watcher.
     */
    public void initViews() {
        setYouthMode(false);
    }


    /**
     * Stores the mode that uploadHandler and uploadAvatarFile read. Only non-youth mode resets
     * avatarView to the default drawable.
     */
    public void setYouthMode(boolean youth) {
        this.youthMode = youth;
        if (avatarView != null && !youth) {
            avatarView.setImageResource(R.drawable.psdk_edit_head_icon);
        }
        if (nicknameEdit != null) {
            nicknameEdit.addTextChangedListener(new NicknameWatcher());
            // The cursor moves to the end of the current text.
            nicknameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }
    }

    /**
     * Progress is shown on this.activity while the callback holds the activity passed in;
     * useWechatIcon passes the same field.
     */
    private void fetchWechatIcon(PBActivity activity, AvatarPickListener editView, ImageView imgIcon) {
        this.activity.showProgressMessage("");
        PassportLoginModuleHelper.requestStatusH(new IconUrlCallback(activity, editView, imgIcon));
    }

    private void fetchQqIcon(PBActivity activity, AvatarPickListener editView, ImageView imgIcon) {
        this.activity.showProgressMessage("");
        PassportLoginModuleHelper.requestStatusC(new IconUrlCallback(activity, editView, imgIcon));
    }

    /**
     * Reads only the icon key from the result JSON; a non-empty URL goes to updateAvatarUrl with
     * no nickname.
     */
    private static class IconUrlCallback extends Callback<String> {
        SoftReference<PBActivity> activityRef;
        SoftReference<AvatarPickListener> editViewRef;
        SoftReference<ImageView> imageRef;

        public IconUrlCallback(PBActivity activity, AvatarPickListener editView, ImageView imgIcon) {
            this.activityRef = new SoftReference<>(activity);
            this.editViewRef = new SoftReference<>(editView);
            this.imageRef = new SoftReference<>(imgIcon);
        }

        @Override
        public void onSuccess(String result) {
            try {
                String avatarUrl = JsonUtils.readString(new JSONObject(result), "icon");
                // Empty URL: it logs, and if the activity is still there it dismisses progress and
                // shows the failure toast.
                if (StringUtils2.isEmpty(avatarUrl)) {
                    PassportLog.log("EditNameIconViewHolder", "get icon url is null");
                    if (activityRef.get() != null) {
                        activityRef.get().dismissLoading();
                        ToastUtils2.showToastRes((Context) activityRef.get(), R.string.psdk_tips_upload_avator_failure);
                        return;
                    }
                    return;
                }
                AvatarEditor.updateAvatarUrl(activityRef, editViewRef, imageRef, avatarUrl, null, "");
            } catch (JSONException e) {
                ErrorReporter.report(e);
                ToastUtils2.showToastRes((Context) activityRef.get(), R.string.psdk_tips_upload_avator_failure);
            }
        }

        @Override
        public void onFail(Object object) {
            // A non-String payload or a cleared activity goes to showUploadFailure, which does
            // nothing when the activity is null.
            if (!(object instanceof String) || activityRef.get() == null) {
                AvatarEditor.showUploadFailure(activityRef.get());
                return;
            }
            activityRef.get().dismissLoading();
            ToastUtils2.showToast((Context) activityRef.get(), (String) object);
            return;
        }
    }

    private static void showUploadFailure(PBActivity activity) {
        if (activity != null) {
            activity.dismissLoading();
            ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
        }
    }

    /**
     * The uploader reports through uploadHandler with messages 1 and 2. An empty path skips the
     * upload. The second argument is true outside youth mode.
     */
    private void uploadAvatarFile(String fileUri) {
        AvatarUploader uploader = new AvatarUploader();
        uploader.setHandler(this.uploadHandler);
        if (!StringUtils2.isEmpty(fileUri)) {
            String authcookie = PassportAccountInfo.getAuthCookie();
            uploader.uploadAvatar(fileUri, !youthMode, authcookie);
        }
    }

    /**
     * Only onTextChanged acts; it rereads the whole field instead of using the changed range.
     */
    private class NicknameWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (nicknameEdit != null) {
                String nickname = nicknameEdit.getText().toString();
                // Longer than 30 by PsdkNetUtils.getTextLength shows the limit toast and doesn't
                // notify the listener; a length of exactly 30 is still forwarded.
                if (PsdkNetUtils.getTextLength(nickname) > 30) {
                    ToastUtils2.showToastRes(activity, R.string.psdk_half_info_nickname_within_number);
                } else {
                    editView.onNicknameChanged(nickname);
                }
            }
        }
    }

    /**
     * type 0 is the camera and 1 the gallery. Each call picks the temp path again and stores it in
     * avatarPath, which onActivityResult later turns back into the URI.
     */
    private void startImageIntent(int type) {
        avatarPath = AvatarFileUtils.tempImagePath(activity, "EditPersonalTemp");
        Uri uri = AvatarFileUtils.tempImageUri(activity, avatarPath);
        Intent intent;
        switch (type) {
            case 0:
                if (!(uri == null || !AvatarFileUtils.isTempUri(uri))) {
                    //清除
                    new File(uri.getPath()).delete();
                }
                // The camera writes to the temp URI given as output; onActivityResult sees request
                // code 0 and crops that URI.
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", uri);
                // The URI permission flags let the camera app write the output URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (StringUtils2.canResolveIntent(activity, intent)) {
                    fragment.startActivityForResult(intent, 0);
                }

                // Runs even when no activity resolves the intent.
                AvatarFileUtils.grantUriPermission(activity, intent, uri);
                return;
            case 1:
                // Before KitKat the gallery picker is asked to crop to 750 by 750 and write to the
                // temp URI itself, and its result comes back as request code 1, straight to
                // processPickedImage.
                if (!isKitKat) {
                    intent = new Intent("android.intent.action.GET_CONTENT", null);
                    intent.putExtra("output", uri);
                    intent.setType("image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    int outputSize = getOutputSize();
                    intent.putExtra("outputX", outputSize);
                    intent.putExtra("outputY", outputSize);
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("return-data", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("noFaceDetection", false);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (StringUtils2.canResolveIntent(activity, intent)) {
                        fragment.startActivityForResult(intent, 1);
                        return;
                    }
                    return;
                } else {
                    // From KitKat on, a plain openable picker returns a content URI under request
                    // code 5; saveGalleryImage copies it into the temp file and then crops it.
                    intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("image/*");
                    intent.addCategory("android.intent.category.OPENABLE");
                    if (StringUtils2.canResolveIntent(activity, intent)) {
                        fragment.startActivityForResult(intent, 5);
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns true when it consumed back: a showing popup is dismissed first; otherwise the
     * activity finishes only when the static finishOnBack and avatarUpdated are both true.
     * Example: finishOnBack true with no upload yet returns false, and back goes on as usual.
     */
    public boolean onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        } else if (!finishOnBack || !getAvatarUpdated()) {
            return false;
        } else {
            activity.finish();
            return true;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The URI is built from avatarPath, which startImageIntent or startCrop set before
        // launching, or which the constructor restored.
        Uri uri = AvatarFileUtils.tempImageUri(activity, avatarPath);
        // A camera result whose output is the temp URI goes to cropping whatever resultCode is.
        // Request codes are 0 for camera, 1 for the pre-KitKat picker with crop, 2 for the crop
        // result and 5 for the KitKat+ picker. Anything else that isn't RESULT_OK is reported
        // as a cancel.
        if (requestCode == 0 && AvatarFileUtils.isTempUri(uri)) {
            startCrop(uri);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    startCrop(uri);
                    return;
                case 1:
                case 2:
                    processPickedImage(uri);
                    return;
                case 5:
                    saveGalleryImage(data);
                    return;
                default:
                    return;
            }
        } else {
            editView.onIconCancelled();
        }
    }


    /**
     * mUri is only checked for null. Decoding and re-saving run on the serial AsyncTask executor
     * away from the main thread, then the upload starts through reloadAvatar.
     */
    private void processPickedImage(final Uri mUri) {
        if (mUri != null) {
            final String path = avatarPath;
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        // Reads avatarPath as queued, not mUri, and rewrites the same file in place. The
                        // upload runs even if decoding returned null.
                        Bitmap bitmap = AvatarFileUtils.loadBitmap(activity, path);
                        if (bitmap != null) {
                            BitmapFiles.saveBitmap(path, bitmap);
                            BitmapFiles.recycle(bitmap);
                        }
                        // reloadAvatar drives the listener's loading UI, so it is posted to the
                        // main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadAvatar(path);
                            }
                        });
                    }
                }
            });
        }
    }

    // Copies the picked gallery image into the temp file and starts cropping it
    private void saveGalleryImage(Intent data) {
        // With no data or no URI it returns quietly, without calling onIconCancelled.
        if (data == null || data.getData() == null) {
            return;
        }
        ContentResolver contentResolver = activity.getContentResolver();
        FileInputStream stream = null;
        ParcelFileDescriptor descriptor = null;
        try {
            // Opened read-only. Each of the three caught exceptions is reported and cancels the
            // edit, and the finally closes the descriptor and then the stream.
            descriptor = contentResolver.openFileDescriptor(data.getData(), "r");
            if (descriptor == null) {
                return;
            }
            stream = new FileInputStream(descriptor.getFileDescriptor());
            // No field is set here; startCrop sets avatarPath again from the same temp name before
            // it launches.
            String path = AvatarFileUtils.tempImagePath(activity, "EditPersonalTemp");
            AvatarFileUtils.saveStreamToFile(path, stream);
            startCrop(AvatarFileUtils.tempImageUri(activity, path));
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e);
            editView.onIconCancelled();
        } catch (SecurityException e) {
            ErrorReporter.report(e);
            editView.onIconCancelled();
        } catch (IllegalStateException e) {
            ErrorReporter.report(e);
            editView.onIconCancelled();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    ErrorReporter.report(e);
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    /**
     * Starts the crop activity on imageUri with a 1:1 aspect, and on KitKat and later a fixed 750
     * by 750 output. The crop writes to the temp URI, so input and output can be the same file,
     * and the result returns as request code 2.
     */
    private void startCrop(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if (isKitKat) {
            int outputSize = getOutputSize();
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        avatarPath = AvatarFileUtils.tempImagePath(activity, "EditPersonalTemp");
        Uri avatarUri = AvatarFileUtils.tempImageUri(activity, avatarPath);
        // A null URI means no temp location is available: a toast is shown and no crop starts.
        if (avatarUri == null) {
            ToastUtils2.showToast(activity, "请插入内存卡后重试");
            return;
        }
        intent.putExtra("output", avatarUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (StringUtils2.canResolveIntent(activity, intent)) {
            fragment.startActivityForResult(intent, 2);
        }
        AvatarFileUtils.grantUriPermission(activity, intent, avatarUri);
    }

    /**
     * Square edge in pixels used by both crop paths.
     */
    private int getOutputSize() {
        return 750;
    }

    /**
     * Ignores an empty URL. Stored user info is rewritten only when a login response exists and
     * its icon differs, while avatarView is refreshed in either case.
     */
    public void applyIconUrl(String iconUrl) {
        if (!StringUtils2.isEmpty(iconUrl)) {
            UserInfo info = AppContext.getUserInfo();
            if (info.getLoginResponse() != null && !iconUrl.equals(info.getLoginResponse().icon)) {
                info.getLoginResponse().icon = iconUrl;
                AppContext.setUserInfo(info);
            }
            if (this.avatarView != null) {
                this.avatarView.setImageURI(Uri.parse(iconUrl));
            }
        }
    }

    /**
     * Saves avatarPath under the key the constructor reads, and stops clearTempImage from deleting
     * the file that the restored editor will need.
     */
    public void saveAvatarState(Bundle outState) {
        outState.putString("mAvatarPath", this.avatarPath);
        this.shouldClearTemp = false;
    }
}
