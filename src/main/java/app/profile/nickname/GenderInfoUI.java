/*
 * Shows a half-screen gender choice, saves it through PassportExtraApi.updateUserInfo, and then
 * moves on to the birthday screen or closes the activity. A change of radio selection sets the
 * gender field and enables save. showLoading disables save while the request runs, and hideLoading
 * enables it again in either callback. A "success" reply writes the gender into the cached login
 * response, and finishGenderSave clears the gender-incomplete preference and picks the next step.
 * Other replies show the server text in a dialog, and failures show a network toast.
 */
package app.profile.nickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteLoginBase;

import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import passport.ui.dialog.PassportDialogs;

public class GenderInfoUI extends LiteLoginBase {
    private View contentView;
    private TextView titleView;
    private ImageView closeButton;// 关闭按钮
    private RadioGroup genderGroup;
    private TextView saveButton;

    /**
     * Value sent on save and copied into the cached user info on success; it is set by the
     * radio-group listener.
     */
    private String gender = "";

    @Override
    protected void handleBack() {
        finishActivity();
    }

    /**
     * finish gender #SAVE#
     */
    private void finishGenderSave() {
        // Cleared before the next step is chosen, so isGenderIncomplete checks made after this
        // report false.
        PassportPrefs.setGenderIncompleteFlag(false);
        // Goes to the birthday screen only when the birthday is still marked incomplete and the
        // session's isAgreeProtocol is false; this fragment is dismissed before the next one is
        // shown.
        if (PassportPrefs.isBirthdayIncomplete() && !UserSession.getInstance().isAgreeProtocol()) {
            //去补填生日
            dismiss();
            BirthInfoUI.show(activity);
        } else {
            finishActivity();
        }
    }

    protected View createView() {
        // Pad builds get the landscape layout.
        int layoutId = 0;
        if (activity.isPadPackage()) {
            layoutId = R.layout.psdk_half_info_gender_select_land;
        } else {
            layoutId = R.layout.psdk_half_info_gender_select;
        }
        return View.inflate(activity, layoutId, null);
    }

    public void showLoading() {
        // Disabling save while loading keeps repeated taps from sending a second request until
        // hideLoading runs.
        saveButton.setEnabled(false);
        activity.showProgressMessage(getString(R.string.psdk_tips_saving));
    }

    public void hideLoading() {
        saveButton.setEnabled(true);
        activity.dismissLoading();
    }

    /**
     * Entry point used by NicknameInfoUI; each call shows a new instance under the tag
     * "LiteGenderUI".
     */
    public static void show(LiteAccountActivity activity) {
        GenderInfoUI ui = new GenderInfoUI();
        ui.showFragment(activity, "LiteGenderUI");
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        this.contentView = createView();
        this.titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);

        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        genderGroup = (RadioGroup) contentView.findViewById(R.id.psdk_half_info_gender_group);
        saveButton = (TextView) contentView.findViewById(R.id.psdk_half_info_save);
        titleView.setText(R.string.psdk_half_info_select_gender_title);

        /**
         * 性别选择
         */
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.psdk_half_info_images_left) {
                    gender = "";
                } else {
                    gender = "";
                }
                // Any change of selection enables save, whichever button was checked.
                saveButton.setEnabled(true);
            }
        });
        //保存
        saveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showLoading();
                PassportExtraApi.updateUserInfo("", gender, "", "", "", "", new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // A reply that arrives after the fragment is detached is ignored without
                        // touching the views.
                        if(!isAdded()){
                            return;
                        }
                        hideLoading();
                        // Only the exact reply "success" counts as saved, and only then is the
                        // cached user info updated.
                        if (!TextUtils.isEmpty(response) && "success".equals(response)) {
                            UserInfo userInfo = AppContext.getUserInfo();
                            userInfo.getLoginResponse().gender = gender;
                            AppContext.saveUserInfo(userInfo);
                            ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_success);
                            finishGenderSave();
                        } else {
                            if (response.startsWith("")) {
                                // Text after the first '#' goes to the error dialog; with no '#',
                                // indexOf gives -1 and the whole reply is shown.
                                int index = response.indexOf("#");
                                PassportDialogs.showErrorDialog(activity, response.substring(index + 1), null);
                            } else {
                                ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_failed);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object errorRawResponse) {
                        if(!isAdded()){
                            return;
                        }
                        hideLoading();
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
                // The click pingback is sent as soon as the request is started, not after its
                // result.
                PingbackSender.sendClick("", "psprt_embed_gend");
            }
        });
        // Close goes through finishActivity, the same path as the back key.
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finishActivity();
                PingbackSender.sendClick("", "psprt_embed_gend");
            }
        });
        PingbackSender.sendShow("psprt_embed_gend");
        decorateView(contentView);
        return contentView;
    }
}
