/*
 * Shows a half-screen page where the user sets a nickname, saves it through PassportExtraApi and
 * then moves on to the next incomplete profile step or closes. It acts as the AvatarPickListener
 * for a NicknameEditor: each edit comes back through onTextUpdated, which stores the text as the
 * pending nickname in LoginManager and enables save only for non-empty text, and the pending value
 * refills the field when the page is built again. Saving checks length, shows loading, and on a
 * success code marks the editor valid, updates the cached user name and runs navigateAfterSave;
 * closing or going back goes through proceedOrSkip.
 */
package app.profile.nickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import passport.ui.dialog.PassportDialogs;
import account.editinfo.ui.AvatarPickListener;
import account.selfinfo.ui.NicknameEditor;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.lite.LiteLoginBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

// LiteSingleNicknameUI
public class SingleNicknameUi extends LiteLoginBase implements AvatarPickListener {

    private View rootView;
    private ImageView closeButton;
    private TextView saveButton;
    private NicknameEditor nicknameEditor;
    private TextView titleView;

    private View createContentView() {
        // Pad builds use the landscape layout.
        return activity.isPadPackage()
                ? View.inflate(activity, R.layout.psdk_half_info_single_nickname_land, null)
                : View.inflate(activity, R.layout.psdk_half_info_single_nickname, null);
    }

    /**
     * After a successful save, clears the nickname-incomplete flag and takes the first matching
     * step: finish login if LoginManager needs follow-up, else the gender page, else the birthday
     * page, each also gated by a UserSession flag, else finish the activity.
     */
    private void navigateAfterSave() {
        PassportPrefs.setNickIncompleteFlag(false);
        if (LoginManager.getInstance().needsFollowUp()) {
            finishLogin();
        } else if (PassportPrefs.isGenderIncomplete() && !UserSession.getInstance().isUnbindHint()) {
            this.dismiss();
            GenderInfoUI.show(activity);
        } else if (PassportPrefs.isBirthdayIncomplete() && !UserSession.getInstance().isAgreeProtocol()) {
            this.dismiss();
            BirthInfoUI.show(activity);
        } else {
            finishActivity();
        }
    }

    private void proceedOrSkip() {
        // Leaving without a saved nickname, and with no SMS verification pending, swaps this page
        // for NicknameInfoFragment; otherwise the activity finishes.
        if (!nicknameEditor.isValid() && !UserSession.getInstance().needsSmsVerify()) {
            dismiss();
            NicknameInfoFragment.show(activity, 201);
        } else {
            finishActivity();
        }
    }

    @Override
    public void onTextUpdated(String nickname) {
        onNicknameChanged();
    }

    @Override
    public void onPathSaved(String avatarUrl) {
    }

    @Override
    public void onNicknameChanged() {
        // Reads the field itself, so the value saved and the button state always match what is on
        // screen.
        String nickname = nicknameEditor.editText.getText().toString();
        // Kept in LoginManager so createContentView can refill the field the next time the page is
        // built.
        LoginManager.getInstance().setPendingNickname(nickname);
        saveButton.setEnabled(!TextUtils.isEmpty(nickname));
    }

    @Override
    public void onCancelled() {
    }

    @Override
    protected void handleBack() {
        proceedOrSkip();
    }

    @Override
    public void showLoading() {
        // Save stays disabled while a request runs; hideLoading re-enables it without looking at
        // the text.
        saveButton.setEnabled(false);
        activity.showProgressMessage(getString(R.string.psdk_tips_saving));
    }

    @Override
    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }

    public static void launch(LiteAccountActivity accountActivity) {
        SingleNicknameUi ui = new SingleNicknameUi();
        ui.showFragment(accountActivity, "LiteSingleNicknameUI");
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        rootView = createContentView();
        titleView = rootView.findViewById(R.id.psdk_half_info_title);
        // An optional "title" extra on the activity intent replaces the layout title.
        String customTitle = StringUtils2.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(customTitle)) {
            titleView.setText(customTitle);
        }
        closeButton = rootView.findViewById(R.id.psdk_half_info_close);
        saveButton = rootView.findViewById(R.id.psdk_half_info_save);
        saveButton.setOnClickListener(saveClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedOrSkip();
                PingbackSender.sendClick("psprt_close", "psprt_embed_nkname");
            }
        });
        nicknameEditor = new NicknameEditor(activity, this);
        nicknameEditor.countView = rootView.findViewById(R.id.psdk_half_info_edit_count);
        nicknameEditor.clearButton = rootView.findViewById(R.id.psdk_half_info_edit_delete);
        nicknameEditor.alreadyUsedView = rootView.findViewById(R.id.psdk_half_info_nickname_already_used);
        nicknameEditor.editText = rootView.findViewById(R.id.psdk_half_info_edit_name);
        // The restored text is set before attachWatcher, so it does not pass through the watcher
        // or onNicknameChanged.
        if (!StringUtils2.isEmpty(LoginManager.getInstance().getPendingNickname())) {
            nicknameEditor.editText.setText(LoginManager.getInstance().getPendingNickname());
            nicknameEditor.editText.setSelection(nicknameEditor.editText.length());
        }
        nicknameEditor.attachWatcher();
        nicknameEditor.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.sendClick("psprt_nkname", "psprt_embed_nkname");
            }
        });
        nicknameEditor.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also fires the watcher, which empties the pending nickname and disables
                // save.
                nicknameEditor.editText.setText("");
                nicknameEditor.clearButton.setVisibility(View.INVISIBLE);
                nicknameEditor.countView.setVisibility(View.INVISIBLE);
            }
        });
        PingbackSender.sendShow("psprt_embed_nkname");
        View contentView = rootView;
        decorateView(contentView);
        return contentView;
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String nickname = nicknameEditor.editText.getText().toString();
            int charLength = PsdkNetUtils.getCharLength(nickname);
            boolean isValid = true;
            // Accepts 4 to 30 by getCharLength: a count of 3 or 31 shows the must-be-legal toast
            // and sends nothing.
            if (charLength < 4 || charLength > 30) {
                ToastUtils2.showToastRes(activity, R.string.psdk_half_info_nickname_must_be_legal);
                isValid = false;
            }
            if (!isValid) {
                return;
            }
            showLoading();
            // Only the nickname is sent; every other field goes as an empty string.
            PassportExtraApi.updateUserInfoWithDefaultCallback(nickname, "", "", "", "", "", new RequestCallback<String>() {
                @Override
                public void onSuccess(String code) {
                    // Results that arrive after the fragment is detached are dropped, hiding of
                    // loading included.
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    // Only the exact code "success" counts as saved.
                    if (!TextUtils.isEmpty(code) && "success".equals(code)) {
                        nicknameEditor.setValid(true);
                        UserInfo userInfo = AppContext.getUserInfo();
                        userInfo.getLoginResponse().uname = nickname;
                        AppContext.saveUserInfo(userInfo);
                        ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_success);
                        navigateAfterSave();
                        return;
                    }
                    // P00600 reveals the already-used hint, which the watcher hides again on the
                    // next edit.
                    if ("P00600".equals(code)) {
                        nicknameEditor.alreadyUsedView.setVisibility(View.VISIBLE);
                        return;
                    }
                    // As with avatar uploads, the text after the first '#' goes into an error
                    // dialog.
                    if (code != null && code.startsWith("P00181")) {
                        int index = code.indexOf('#');
                        PassportDialogs.showErrorDialog(activity, code.substring(index + 1), null);
                        return;
                    }
                    // An empty code gives the generic save-failed toast; any other code is toasted
                    // as it came.
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_failed);
                    } else {
                        ToastUtils2.showToast(activity, code);
                    }
                }

                @Override
                public void onFailed(Object error) {
                    if (!isAdded()) {
                        return;
                    }
                    hideLoading();
                    // Request failures get the network retry toast.
                    ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            });
            // Sent as soon as the request is issued, and only when the length check passed.
            PingbackSender.sendClick("psprt_nkname_ok", "psprt_embed_nkname");
        }
    };
}
