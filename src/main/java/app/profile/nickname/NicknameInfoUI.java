/*
 * Runs the half-screen step where the user sets an avatar and a nickname, then goes on to the next
 * incomplete profile step or finishes. Avatar picking is handed to AvatarEditor, which reports
 * back through the AvatarPickListener callbacks. onAvatarSaved sets iconSaved, and onInfoChanged
 * enables save only when iconSaved is true and the nickname text is not empty. Saving checks the
 * nickname's character length and sends it through PassportExtraApi. On success it stores the name
 * in the cached login response and calls finishNicknameSave, which finishes login, opens the
 * gender or birthday screen, or closes. avatarUrl and iconSaved are kept across recreation in the
 * instance-state bundle.
 */
package app.profile.nickname;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import account.editinfo.ui.AvatarEditor;
import account.editinfo.ui.AvatarFileUtils;
import account.editinfo.ui.AvatarPickListener;
import account.selfinfo.ui.NicknameEditor;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteLoginBase;
import com.iqiyi.pui.login.LoginConditions;

import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import passport.ui.common.util.DialogUtils;
import passport.ui.common.util.KeyboardListenerUtils;
import passport.ui.dialog.PassportDialogs;
import psdk.view.PDV;

public class NicknameInfoUI extends LiteLoginBase implements
        AvatarPickListener {

    private TextView titleView;
    private ImageView closeButton;// 关闭按钮
    private PDV avatarView;
    protected View saveButton;// 保存按钮
    /**
     * Holds the nickname input views; its valid flag is set after a successful save and read by
     * handleBack2.
     */
    private NicknameEditor viewHolder;
    protected View contentView;
    /**
     * Handles avatar picking and the QQ and WeChat requests; built in createContentView and given
     * the avatar view and nickname field.
     */
    private AvatarEditor avatarPresenter;
    /**
     * True once an avatar exists, either from a non-empty avatarUrl when the view is created or
     * from onAvatarSaved; save cannot be enabled without it.
     */
    private boolean iconSaved;
    /**
     * Avatar address from the fragment arguments or saved state, replaced with
     * PassportAccountInfo's icon URL on every onInfoChanged.
     */
    private String avatarUrl;


    /**
     * The order of checks sets precedence: a pending login finish wins, then an incomplete gender,
     * then an incomplete birthday. With both gender and birthday incomplete and no unbind hint,
     * the gender screen opens and GenderInfoUI decides about the birthday afterwards.
     */
    private void finishNicknameSave() {
        // Cleared first so the checks made by the next screens see the nickname as done.
        PassportPrefs.setNickIncompleteFlag(false);
        if (LoginManager.getInstance().shouldFinishLogin()) {
            finishLogin();
        } else if (PassportPrefs.isGenderIncomplete() && !UserSession.getInstance().isUnbindHint()) {
            //去补填性别
            dismiss();
            GenderInfoUI.show(activity);
        } else if (PassportPrefs.isBirthdayIncomplete() && !UserSession.getInstance().isAgreeProtocol()) {
            //去补填生日
            dismiss();
            BirthInfoUI.show(activity);
        } else {
            finishActivity();
        }
    }

    /**
     * Shared by the back key and the close button. After a nickname has been saved, or when the
     * session needs SMS verification, the SMS flag is reset and the activity finishes; otherwise
     * this screen is dismissed and the avatar fill-in screen opens with the current avatarUrl.
     */
    private void handleBack2() {
        DialogUtils.dismissDialogs(activity);
        if (viewHolder.isValid() || UserSession.getInstance().needsSmsVerify()) {
            // Reset before finishing so the flag does not stay set after this screen closes.
            UserSession.getInstance().setNeedSmsVerify(false);
            finishActivity();
        } else {
            //返回头像补填页
            dismiss();
            NicknameInfoFragment.show(activity, 200, avatarUrl);
        }
    }

    /**
     * qq登录
     */
    private void startQqLogin() {
        // Only the QQ path disables save here; onInfoChanged or hideLoading enable it again.
        saveButton.setEnabled(false);
        avatarPresenter.requestQqLogin();
    }

    /**
     * weixin登录
     */
    private void startWxLogin() {
        avatarPresenter.requestWechatLogin();
    }

    /**
     * Stores the avatar address under "lite_key_url", the key onCreate reads when there is no
     * saved state.
     */
    public static NicknameInfoUI newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("lite_key_url", url);
        NicknameInfoUI fragment = new NicknameInfoUI();
        fragment.setArguments(args);
        return fragment;
    }

    private OnClickListener saveClickListener = new OnClickListener() {
        public void onClick(View v) {
            final String nickName = viewHolder.editText.getText()
                    .toString();
            PingbackSender.sendClick("", getPingbackRpage());
            boolean isValid = true;
            // Length is measured with PsdkNetUtils.getCharLength, not String.length, and must be 4
            // to 30 inclusive; a nickname measuring 3 or 31 shows the toast and no request is
            // sent.
            int nickNameLen = PsdkNetUtils.getCharLength(nickName);
            if (nickNameLen < 4 || nickNameLen > 30) {
                ToastUtils2.showToastRes(activity, R.string.psdk_half_info_nickname_must_be_legal);
                isValid = false;
            }
            // 头像和昵称（真正保存）
            if (!isValid) {
                return;
            }
            // The keyboard is hidden before the loading message appears.
            KeyboardListenerUtils.hideKeyboard(activity, viewHolder.editText);
            showLoading();
            PassportExtraApi.updateUserInfoWithDefaultCallback(nickName, "", "", "", "", "",
                    new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // A reply that arrives after the fragment is detached is ignored
                            // without touching the views.
                            if (!isAdded()) {
                                return;
                            }
                            hideLoading();
                            if (!StringUtils2.isEmpty(response) &&
                                    "success".equals(response)) {
                                // Marking the holder valid makes a later back or close finish the
                                // activity instead of returning to the avatar screen.
                                viewHolder.setValid(true);
                                UserInfo userInfo = AppContext.getUserInfo();
                                userInfo.getLoginResponse().uname = nickName;
                                AppContext.saveUserInfo(userInfo);
                                ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_success);
                                finishNicknameSave();
                            } else {
                                if (response.startsWith("")) {
                                    // Text after the first '#' goes to the dialog; with no '#',
                                    // indexOf gives -1 and the whole reply is shown.
                                    int index = response.indexOf("#");
                                    PassportDialogs.showErrorDialog(activity,
                                            response.substring(index + 1),
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    // Dismissing this error dialog finishes the whole
                                                    // activity, while the gender and birthday screens
                                                    // stay open after their error dialogs.
                                                    finishActivity();
                                                }
                                            });
                                } else if ("".equals(response)) {
                                    viewHolder.alreadyUsedView.setVisibility(View.VISIBLE);
                                } else if (StringUtils2.isEmpty(response)) {
                                    ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_failed);
                                } else {
                                    ToastUtils2.showToast(activity, response);
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object errorRawResponse) {
                            if (!isAdded()) {
                                return;
                            }
                            hideLoading();
                            ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                        }
                    });
        }
    };


    /**
     * 设置保存按钮是否可用。
     */
    @Override
    public void onInfoChanged() {
        // Runs through onNicknameChanged whenever the editor reports a change. It keeps the text
        // in LoginManager so createContentView can restore it, and picks up the latest icon URL.
        String string = viewHolder.editText.getText().toString();
        LoginManager.getInstance().setNicknameInput(string);
        avatarUrl = PassportAccountInfo.getIconUrl();
        // A saved avatar with empty text leaves save disabled, and both together enable it; the 4
        // to 30 length rule is checked only when save is tapped.
        saveButton.setEnabled(iconSaved && !TextUtils.isEmpty(string));
    }

    @Override
    protected void handleBack() {
        handleBack2();
    }

    protected View createView() {
        int layoutId = 0;
        // Pad builds get the landscape layout.
        if (activity.isPadPackage()) {
            layoutId = R.layout.psdk_half_info_name_and_avater_land;
        } else {
            layoutId = R.layout.psdk_half_info_name_and_avater;
        }
        return View.inflate(activity, layoutId, null);
    }

    protected void sendPingback() {
        String qosTemp = getPingbackRpage();
        PingbackSender.sendShow(qosTemp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation reads the URL from the arguments; a recreation takes both avatarUrl and
        // iconSaved from the bundle written by onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                avatarUrl = arguments.getString("lite_key_url");
            }
        } else {
            avatarUrl = savedInstanceState.getString("lite_key_url");
            iconSaved = savedInstanceState.getBoolean("icon_saved");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The QQ temporary image is deleted each time this fragment's view is destroyed.
        AvatarFileUtils.deleteTempFile(activity,
                AvatarEditor.qqImgTemp);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lite_key_url", avatarUrl);
        outState.putBoolean("icon_saved", iconSaved);
    }

    @Override
    public void showLoading() {
        // Save stays disabled while the request runs, so repeated taps do not send it again.
        saveButton.setEnabled(false);
        activity.showProgressMessage(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }


    /**
     * Entry point; goes through newInstance so the URL travels in the fragment arguments, which
     * Android restores when the fragment is recreated.
     */
    public static void showEditName(LiteAccountActivity activity, String url) {
        NicknameInfoUI fragment = NicknameInfoUI.newInstance(url);
        fragment.showFragment(activity, "LiteEditInfoUINew");
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        contentView = createView();
        titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);
        // A non-empty "title" extra on the activity's intent replaces the layout's title.
        String title = StringUtils2.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        avatarView = (PDV) contentView.findViewById(R.id.psdk_half_info_avatar);

        saveButton = contentView.findViewById(R.id.psdk_half_info_save);
        EditText nickNameEditText = (EditText) contentView.findViewById(R.id.psdk_half_info_edit_name);
        TextView nicknamePromptOne = contentView.findViewById(R.id.psdk_half_info_nickanme);
        // The prompt is hidden but still takes its space in the layout, since INVISIBLE is used
        // rather than GONE.
        nicknamePromptOne.setVisibility(View.INVISIBLE);

        saveButton.setOnClickListener(saveClickListener);
        // 昵称
        saveButton.setEnabled(false);
        viewHolder = new NicknameEditor(activity, this);
        // Built after the view is inflated because it takes contentView and the saved state; its
        // avatar view and nickname field are assigned right after.
        avatarPresenter = new AvatarEditor(activity, this, this, contentView, savedInstanceState);
        avatarPresenter.avatarView = avatarView;
        avatarPresenter.nicknameEdit = nickNameEditText;
        // 头像
        if (!TextUtils.isEmpty(avatarUrl)) {
            iconSaved = true;
            avatarView.setImageURI(Uri.parse(avatarUrl));
        } else {
            avatarView.setImageResource(R.drawable.psdk_half_info_upload_img);
        }
        avatarView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Tapping the avatar dismisses this screen before the photo picker opens, so the
                // nickname typed so far is recovered only from LoginManager.
                dismiss();
                PhotoSelectFragment.show(activity, 1000);//弹照片选择页
                PingbackSender.sendClick("", getPingbackRpage());
            }
        });
        // 昵称
        viewHolder.countView = (TextView) contentView.findViewById(R.id.psdk_half_info_edit_count);
        viewHolder.clearButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_edit_delete);
        viewHolder.alreadyUsedView = (TextView) contentView.findViewById(R.id.psdk_half_info_nickname_already_used);
        viewHolder.editText = nickNameEditText;
        // Restores text kept in LoginManager by onInfoChanged when this screen is opened again,
        // and puts the cursor at the end.
        if (!StringUtils2.isEmpty(LoginManager.getInstance().getNicknameInput())) {
            viewHolder.editText.setText(LoginManager.getInstance().getNicknameInput());
            viewHolder.editText.setSelection(viewHolder.editText.length());
        }
        // Attached only after editText is assigned and the restored text is set, because the
        // holder watches editText.
        viewHolder.attachWatcher();
        viewHolder.editText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PingbackSender.sendClick("", getPingbackRpage());
            }
        });
        viewHolder.clearButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text hides the clear button and the counter at once.
                viewHolder.editText.setText("");
                viewHolder.clearButton.setVisibility(View.INVISIBLE);
                viewHolder.countView.setVisibility(View.INVISIBLE);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                PingbackSender.sendClick("", getPingbackRpage());
                handleBack2();
            }
        });
        // The QQ entry gets a listener only when LoginConditions.canShowAccountLogin allows it;
        // otherwise it is removed from the layout.
        if (LoginConditions.canShowAccountLogin(activity)) {
            contentView.findViewById(R.id.psdk_half_qq).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    PingbackSender.sendClick("", getPingbackRpage());
                    startQqLogin();
                }
            });
        } else {
            contentView.findViewById(R.id.psdk_half_qq).setVisibility(View.GONE);
        }
        // The WeChat entry needs WeChat installed and canShowFindPassword to be true; if either
        // fails it is set to GONE.
        boolean isHiddenWeixin = !(StringUtils2.isWeChatInstalled(activity) && LoginConditions.canShowFindPassword(activity));
        if (isHiddenWeixin) {
            contentView.findViewById(R.id.psdk_half_wx).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.psdk_half_wx).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.psdk_half_wx).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    PingbackSender.sendClick("", getPingbackRpage());
                    startWxLogin();
                }
            });
        }
        sendPingback();
        decorateView(contentView);
        return contentView;
    }

    /**
     * Page name used by every pingback on this screen; a subclass can override it to report under
     * another name.
     */
    protected String getPingbackRpage() {
        return "psprt_embed_nkic";
    }

    @Override
    public void onNicknameChanged(String nickname) {
        onInfoChanged();
    }

    @Override
    public void onAvatarSaved(String icon) {
        // Marks the avatar done both here and in the preferences, but does not call onInfoChanged,
        // so the save button updates on the next nickname change.
        iconSaved = true;
        PassportPrefs.setIconIncompleteFlag(false);
    }

    @Override
    public void onAvatarCancelled() {

    }

}
