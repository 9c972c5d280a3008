/*
 * Shows a confirmation page with the account's default nickname and avatar, letting the user keep
 * them or go on to edit them. The source code and optional image URL travel through the fragment
 * arguments into onCreate, and createContentView fills the views from them and from the stored
 * account info. Confirming moves on to the gender or birthday page when those are still
 * incomplete, and otherwise ends the activity. The edit button routes by source to a nickname
 * page, while close and back end the activity after an optional publishing tip.
 */
package app.profile.nickname;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.pui.lite.LiteLoginBase;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import psdk.view.PDV;

/**
 * 默认昵称和头像确认页面
 */
public class NicknameInfoFragment extends LiteLoginBase {
    /**
     * Decides where the edit button goes: 201 opens SingleNicknameUi and any other value opens the
     * edit-name page.
     */
    private int fromSource;//来自哪里
    /**
     * Optional avatar URL that is shown instead of the stored user icon and forwarded to the
     * edit-name page.
     */
    private String imageUrl;//图片路径

    private View rootView;
    private TextView titleView;
    private ImageView closeButton;
    private PDV avatarView;
    private TextView defaultTextView;
    private TextView confirmButton;
    private TextView betterButton;

    /**
     * Opens the page without an image URL, so the stored user icon is shown.
     */
    public static void show(LiteAccountActivity activity, int fromSource) {
        show(activity, fromSource, null);
    }

    public static NicknameInfoFragment newInstance(int fromSource, String imageUrl) {
        NicknameInfoFragment fragment = new NicknameInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_FROM", fromSource);
        bundle.putString("KEY_IMG_URL", imageUrl);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static void show(LiteAccountActivity activity, int fromSource, String imageUrl) {
        NicknameInfoFragment fragment = newInstance(fromSource, imageUrl);
        fragment.showFragment(activity, "LiteInfoDefaultUI");
    }

    private View inflateLayout() {
        View view;
        if (activity.isPadPackage()) {
            view = View.inflate(activity, R.layout.psdk_half_info_avater_nickname_default_land, null);
        } else {
            view = View.inflate(activity, R.layout.psdk_half_info_avater_nickname_default, null);
        }
        return view;
    }

    /**
     * Back acts like the close button: it may show the tip, then ends the whole activity.
     */
    @Override
    protected void handleBack() {
        showPublishTip();
        finishActivity();
    }

    /**
     * Toasts only inside a login flow that is a publishing scene, while the nickname or the icon
     * is still marked incomplete. It uses the application context, so the toast does not depend on
     * the activity that finishes right after.
     */
    private void showPublishTip() {
        if (LoginManager.getInstance().isInLoginFlow()) {
            boolean isNicknameIncomplete = PassportPrefs.isNickIncomplete();
            boolean isIconImgIncomplete = PassportPrefs.isIconIncomplete();
            if (LoginManager.getInstance().isPublishScene() && (isNicknameIncomplete || isIconImgIncomplete)) {
                ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_modify_nickname_and_icon_can_publish);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt gives 0 when the key is missing, which sends the edit button to the edit-name
            // page.
            fromSource = arguments.getInt("KEY_FROM");
            imageUrl = arguments.getString("KEY_IMG_URL");
        }
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        rootView = inflateLayout();
        titleView = rootView.findViewById(R.id.psdk_half_info_title);
        String title = StringUtils2.getStringExtraSafe(activity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        closeButton = (ImageView) rootView.findViewById(R.id.psdk_half_info_close);
        avatarView = (PDV) rootView.findViewById(R.id.psdk_half_info_avatar);
        defaultTextView = (TextView) rootView.findViewById(R.id.psdk_half_info_text_default);
        // The stored user name is formatted into the default-text string resource.
        String uname = PassportAccountInfo.getUserName();
        defaultTextView.setText(activity.getString(R.string.psdk_half_info_text_default, uname));
        confirmButton = (TextView) rootView.findViewById(R.id.psdk_half_info_confirm);
        betterButton = (TextView) rootView.findViewById(R.id.psdk_half_info_better);

        // The passed URL comes first, then the stored user icon; if both are empty, the layout's
        // default image stays. Either value is parsed as a URI as is, so it must already be in URI
        // form.
        String displayImage;
        if (!TextUtils.isEmpty(imageUrl)) {
            displayImage = imageUrl;
            avatarView.setImageURI(Uri.parse(displayImage));
        } else {
            displayImage = PassportAccountInfo.getUserIcon();
            if (!TextUtils.isEmpty(displayImage)) {
                avatarView.setImageURI(Uri.parse(displayImage));
            }
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same order as after an avatar upload: gender first, then birthday, each
                // only when the preference marks it incomplete and the session has no value.
                // Otherwise the activity ends.
                if (PassportPrefs.isGenderIncomplete() && !UserSession.getInstance().hasGender()) {
                    dismiss();
                    GenderInfoUI.show(activity);
                } else if (PassportPrefs.isBirthdayIncomplete() && !UserSession.getInstance().hasBirthday()) {
                    dismiss();
                    BirthInfoUI.show(activity);
                } else {
                    showPublishTip();
                    finishActivity();
                }
                PingbackSender.sendClick("psprt_nkic_leave", "psprt_embed_nkic_close");
            }
        });

        betterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSource == 201) {
                    SingleNicknameUi.launch(activity);
                } else {
                    // Forwards the same, possibly null, image URL that this page was given.
                    NicknameInfoUI.showEditName(activity, imageUrl);
                }
                // Runs for both routes, after the next page has been opened.
                dismiss();
                PingbackSender.sendClick("psprt_nkic_reback", "psprt_embed_nkic_close");
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishTip();
                finishActivity();
                PingbackSender.sendClick("psprt_close", "psprt_embed_nkic_close");
            }
        });
        PingbackSender.sendPageShow("psprt_embed_nkic_close");
        decorateView(rootView);
        return rootView;
    }
}
