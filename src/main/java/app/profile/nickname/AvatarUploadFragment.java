/*
 * Shows a half-screen page that previews a locally picked avatar image and uploads it when the
 * user saves. The static show and newInstance methods pack the local path and a single-page flag
 * into the fragment arguments, which onCreate reads back before createContentView builds the
 * views. Saving passes the path and the login cookie to an AvatarUploader, which reports back
 * through the main-thread handler. A success updates the cached user info and then picks the next
 * page, while tapping the avatar hands control to PhotoSelectSingleFragment to pick another image.
 * showLoading and hideLoading bracket the upload by toggling the save button and the activity's
 * progress dialog.
 */
package app.profile.nickname;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.lite.LiteLoginBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.ModuleManager;

import account.editinfo.ui.AvatarUploader;
import passport.ui.dialog.PassportDialogs;
import psdk.view.PDV;

/**
 * 头像上传弹窗页面
 */
public class AvatarUploadFragment extends LiteLoginBase {
    /**
     * Absolute file path of the picked image; when it is empty or null the placeholder is shown
     * and saving does nothing.
     */
    private String localPath;
    /**
     * When true, a successful upload closes the whole activity instead of going on to the next
     * incomplete profile page; it is also handed to the photo picker so it survives a round trip
     * through it.
     */
    private boolean singleAvatarPage;

    private View rootView;
    private ImageView closeButton;
    private PDV avatarView;
    private TextView saveButton;
    private TextView titleView;

    /**
     * Opens the page in normal mode, with the single-page flag false.
     */
    public static void show(LiteAccountActivity activity, String localPath) {
        show(activity, localPath, false);
    }

    public static void show(LiteAccountActivity activity, String localPath, boolean isSingleAvatar) {
        AvatarUploadFragment fragment = newInstance(localPath, isSingleAvatar);
        fragment.showFragment(activity, "LiteSingeAvatarUI");
    }


    /**
     * The argument keys must match the ones read in onCreate, because the framework rebuilds the
     * fragment from its arguments rather than from constructor state.
     */
    public static AvatarUploadFragment newInstance(String localPath, boolean isSingleAvatar) {
        Bundle bundle = new Bundle();
        bundle.putString("lite_key_url", localPath);
        bundle.putBoolean("show_single_avatar_page", isSingleAvatar);
        AvatarUploadFragment fragment = new AvatarUploadFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Pad builds use a landscape layout; both layouts must provide every id looked up in
     * createContentView.
     */
    private View inflateLayout() {
        View view;
        if (activity.isPadPackage()) {
            view = View.inflate(activity, R.layout.psdk_half_info_single_avatar_land, null);
        } else {
            view = View.inflate(activity, R.layout.psdk_half_info_single_avatar, null);
        }
        return view;
    }

    /**
     * Back closes the whole hosting activity rather than returning to the picker.
     */
    @Override
    protected void handleBack() {
        finishPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            localPath = arguments.getString("lite_key_url");
            // A missing key gives false, so the page runs in normal mode.
            singleAvatarPage = arguments.getBoolean("show_single_avatar_page", false);
        }
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        rootView = inflateLayout();
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        avatarView = (PDV) rootView.findViewById(R.id.psdk_half_info_avatar);
        saveButton = (TextView) rootView.findViewById(R.id.psdk_half_info_save);
        titleView = (TextView) rootView.findViewById(R.id.psdk_half_info_title);
        // A title from the hosting activity's intent replaces the layout's default title only when
        // it is non-empty.
        String title = StringUtils2.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The save button is enabled only when a path exists; with no path the placeholder image
        // is shown and the button keeps the layout's state.
        if (!TextUtils.isEmpty(localPath)) {
            avatarView.setImageURI(Uri.parse("file://" + localPath));
            saveButton.setEnabled(true);
        } else {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAvatar(localPath);
                PingbackSender.sendClick("psprt_icon_ok", "psprt_embed_icon");
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPhotoSelect();
                PingbackSender.sendClick("psprt_icon", "psprt_embed_icon");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
                PingbackSender.sendClick("psprt_close", "psprt_embed_icon");
            }
        });

        PingbackSender.sendPageShow("psprt_embed_icon");
        decorateView(rootView);

        return rootView;
    }


    /**
     * Dismisses this page so only the picker is showing, then opens the single picker with source
     * 102, which its handleResult routes back here with the new path and the same single-page
     * flag.
     */
    private void launchPhotoSelect() {
        dismiss();
        PhotoSelectSingleFragment.show(activity, 102, singleAvatarPage);
    }

    private void finishPage() {
        finishActivity();
    }


    /**
     * Returns early on an empty path. showLoading runs before the upload starts, so the save
     * button is disabled while a request is in flight; the handler's messages later call
     * hideLoading. The cookie comes from the current login response fetched through the module
     * manager, so a logged-in user with a login response is required.
     */
    private void uploadAvatar(String localPath) {
        if (StringUtils2.isEmpty(localPath)) {
            return;
        }
        AvatarUploader uploader = new AvatarUploader();
        uploader.setHandler(handler);

        if (!StringUtils2.isEmpty(localPath)) {
            showLoading();
            String cookie = ((UserInfo) ModuleManager.getInstance().getPassportModule()
                    .getDataFromModule(PassportExBean.obtain(101)))
                    .getLoginResponse().cookie_qencry;
            uploader.uploadAvatar(localPath, cookie);
        }
    }

    /**
     * Runs on the main looper, so result handling and UI updates happen on the main thread.
     * Message 1 carries the new icon URL in obj, and message 2 carries a String or some other
     * payload. Any other code only hides loading, and all messages are dropped once activity is
     * null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        //上传成功
                        hideLoading();
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_success);
                        //更新个人信息
                        String iconUrl = (String) msg.obj;
                        saveIconToUser(iconUrl);
                        // Runs after the cached user info is updated, so any page opened next
                        // already sees the new icon.
                        proceedAfterUpload();
                        break;
                    case 2:
                        //上传失败
                        hideLoading();
                        // A String whose text starts with the checked prefix is shown in an error
                        // dialog, using only the part after the first '#'. For example,
                        // "P00181#text" shows "text"; with no '#', indexOf gives -1 and the whole
                        // string is shown. Other strings become a toast, and non-string payloads a
                        // generic failure toast.
                        if (msg.obj instanceof String) {
                            String resultMsg = (String) msg.obj;
                            if (resultMsg.startsWith("P00181")) {
                                int index = resultMsg.indexOf("#");
                                String showMsg = resultMsg.substring(index + 1);
                                PassportDialogs.showErrorDialog(activity, showMsg, null);
                            } else {
                                ToastUtils2.showToast(activity, resultMsg);
                            }
                        } else {
                            ToastUtils2.showToastRes(activity, R.string.psdk_tips_upload_avator_failure);
                        }
                        break;
                    default:
                        hideLoading();
                        break;
                }
            }
        }
    };

    /**
     * Clears the icon-incomplete flag, then takes the first matching step: single-page mode closes
     * the activity, and an active login flow finishes login. Otherwise the gender page, then the
     * birthday page, opens when the preference marks it incomplete and the session holds no value.
     * If none applies, the page stays open.
     */
    private void proceedAfterUpload() {
        PassportPrefs.setIconIncompleteFlag(false);
        if (singleAvatarPage) {
            LogBuffer.log("LiteSingeAvatarUI", "show single page ,so finish");
            finishPage();
        } else if (LoginManager.getInstance().isInLoginFlow()) {
            finishLogin();
        } else if (PassportPrefs.isGenderIncomplete() && !UserSession.getInstance().hasGender()) {
            dismiss();
            GenderInfoUI.show(activity);
        } else if (PassportPrefs.isBirthdayIncomplete() && !UserSession.getInstance().hasBirthday()) {
            dismiss();
            BirthInfoUI.show(activity);
        }
    }

    /**
     * Writes the uploaded URL into the cached login response and stores the user info back, so
     * later reads of the user icon see the new avatar. With no login response, the info is stored
     * unchanged.
     */
    public void saveIconToUser(String iconUrl) {
        UserInfo userInfo = AppContext.getUserInfo();
        if (userInfo.getLoginResponse() != null) {
            userInfo.getLoginResponse().icon = iconUrl;
        }
        AppContext.setUserInfo(userInfo);
    }

    /**
     * Disabling save here and re-enabling it in hideLoading lets each page run only one upload at
     * a time.
     */
    public void showLoading() {
        saveButton.setEnabled(false);
        activity.showProgressMessage(getString(R.string.psdk_tips_saving));
    }

    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }
}
