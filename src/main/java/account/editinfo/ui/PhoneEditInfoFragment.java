/*
 * Runs a profile-completion screen inside PhoneAccountActivity. On view creation it binds the
 * views, loads the user's login response and the province and city list, then fills the avatar,
 * nickname, self intro, gender, birthday and city rows. It also draws a completion bar driven by
 * PassportPrefs incomplete flags. Gender, birthday and city edits go through saveProfile to
 * PassportExtraApi.updateUserInfo; on success they clear the matching flag, redraw the bar and
 * write a user-info copy back to AppContext. A remote task list or a VIP-guide flag decides which
 * reward dialog the back key raises before leaving.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.passportsdk.PassportLoginModuleHelper;
import com.iqiyi.passportsdk.PassportModuleV22;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.ApiCallback;
import com.iqiyi.passportsdk.task.GrowthTaskApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.passportsdk.utils.UiMessageUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.pui.login.LoginConditions;

import passport.ui.dialog.PassportDialogs;
import app.login.dialog.ConfirmDialog;
import app.login.dialog.RegisterSuccessDialog;
import passport.ui.dialog2.ViewUtils2;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.basecore.widget.prompt.ResultDialog;
import org.velreren.video.module.event.passport.UserTracker;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.router.ActivityRouter;

import psdk.view.PDV;
import psdk.view.PLL;
import psdk.view.PTV;

/*
 * 个人信息完善页
 */
public class PhoneEditInfoFragment extends BasePageFragment implements View.OnClickListener, AvatarPickListener, DatePickerPopup.DatePickerCallback, CityPickerPopup.CityPickerCallback {


    /**
     * Inflated page view, set in onViewCreated; every findViewById lookup and every popup anchor
     * goes through it, so those calls need onViewCreated to have run first.
     */
    private View rootView = null;
    private TextView nicknameView, signView, genderView, birthdayView, cityView;
    private PTV progressText;
    private ProgressBar progressBar;
    private PDV avatarView, defaultAvatarView, vipGuideImage, vipBannerView, pendantIconView;
    private TextView auditingText;
    private PLL topProcessLayout;
    private PLL completeLayout;
    /**
     * Handles avatar picking, upload and its bottom popup. It is created in onViewCreated and
     * later receives activity results and saved state, so the lifecycle methods that use it assume
     * the view was created.
     */
    private AvatarEditor avatarHelper;
    /**
     * Read from the activity's extra Bundle key "isBaseLine". When true the page reports under the
     * "set_pwd" pingback page, hides the sign row, shows RegisterSuccessDialog and leaves the
     * gender and birthday rows unfilled.
     */
    private boolean isBaseLine;//是否是注册页面
    /**
     * Last response delivered by loadUserData, or null when that call returned nothing;
     * onIconSaved writes the newly uploaded icon URL into it.
     */
    private UserInfo.LoginResponse loginResponse;
    /**
     * Nickname as loaded by applyLoginInfo, kept so onNicknameChanged can tell a real change from
     * the same name being saved again.
     */
    private String uname;
    /**
     * Rebuilt by showBirthdayPicker on each birthday click, so it opens on the date currently
     * shown in the birthday row.
     */
    private DatePickerPopup birthdayPicker;
    private Calendar calendar;
    private CityPickerPopup cityPicker;
    private View signLayout;
    private SexPickerPopup genderPopup;
    /**
     * Set just before a dialog button calls onBackKey, so the back event that follows skips the
     * reward dialogs in dispatchKeyEvent and gets the default handling.
     */
    private boolean dismissed;//标记是否回退
    /**
     * Copied from PassportSpUtils in initPage. It takes priority over pointGuide in
     * dispatchKeyEvent and makes checkPointTask return before looking for point tasks.
     */
    private boolean hasVipGuide;//是否需要「立即领取会员」
    /**
     * True from onViewCreated until the first progress redraw. That first redraw may hide the top
     * guide or send the point-incentive block pingback once; both redraw methods then reset it to
     * false.
     */
    private boolean pointTaskShown;
    private UserTracker userTracker;
    private InputMethodManager inputMethodManager;
    /**
     * Result of StringUtils2.isAppPackage; gates the pendant entrance, the pendant icon and the
     * point-task lookup.
     */
    private boolean pendantEnabled;
    private boolean darkMode;
    /**
     * Pingback values per field: "0" when the PassportPrefs flag says incomplete and "1"
     * otherwise. refreshFieldStatus fills them after user data loads, so clicks made before that
     * send null.
     */
    private String genderStatus, birthdayStatus, nicknameStatus, signStatus, iconStatus, cityStatus;
    //是否有头像或昵称的积分任务
    private boolean pointGuide;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_edit_personal_info;
    }


    /**
     * True once checkPointTask finds a Portrait or Nickname task; it switches the bar to the
     * two-item point view and changes which dialog the back key shows.
     */
    public boolean isPointGuide() {
        return pointGuide;
    }

    /**
     * 绑定点击事件
     */
    public void bindClickListeners() {
        // Each id goes through bindClick, which skips ids absent from the layout. The city row
        // gets its listener later in refreshCity; the import buttons and popup buttons get theirs
        // where they are created.
        bindClick(R.id.psdk_ll_avatar_real);
        bindClick(R.id.sex_layout);
        bindClick(R.id.birth_layout);
        bindClick(R.id.phoneEmptyLayout);
        bindClick(R.id.nickname_layout);
        bindClick(R.id.sign_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to AvatarEditor, which relies on onViewCreated having
        // created avatarHelper.
        avatarHelper.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PhoneAccountActivity, since page switching, progress
        // dialogs and the logo view are all reached through activity.
        activity = ((PhoneAccountActivity) context);
    }


    @Override
    public void onClick(View v) {
        // One listener serves the page rows, the import buttons, the city row and the gender
        // popup's buttons. Most branches send a click pingback carrying that field's status before
        // acting.
        int id = v.getId();
        if (id == R.id.psdk_ll_avatar_real) {//更换头像
            PingbackSender.sendClick("psprt_icon", "psprt_icon", "profile_edit", iconStatus);
            hideKeyboard();
            onAvatarClick();
        } else if (id == R.id.sex_layout) {//选择性别（点击性别item）
            if (isBaseLine) {
                PingbackSender.sendClick("register_profile_xzxb", "register_profile");
            }
            PingbackSender.sendClick("psprt_gend", "psprt_gend", "profile_edit", genderStatus);
            hideKeyboard();
            showGenderPicker();
        } else if (id == R.id.birth_layout) {//选择生日（点击生日item）
            if (isBaseLine) {
                PingbackSender.sendClick("register_profile_xzsr", "register_profile");
            }
            PingbackSender.sendClick("psprt_birth", "psprt_birth", "profile_edit", birthdayStatus);
            hideKeyboard();
            // showBirthdayPicker only builds a fresh popup seeded from the row text; this line is
            // what displays it.
            showBirthdayPicker();
            birthdayPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == R.id.city_layout) {
            PingbackSender.sendClick("psprt_pos", "psprt_pos", "profile_edit", cityStatus);
            hideKeyboard();
            //选择城市弹窗
            if (cityPicker == null) {
                // Built once and reused on later openings; its confirm click goes to
                // cityPickListener.
                cityPicker = new CityPickerPopup(activity, this, cityPickListener);
            }
            cityPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        } else if (id == R.id.tv_cancel) {//取消更改性别
            PingbackSender.sendClick("back", "embed_gend", "profile_edit", genderStatus);
            if (genderPopup != null) {
                genderPopup.dismiss();
            }
        } else if (id == R.id.tv_sexy_ok) {//确定更改性别
            PingbackSender.sendClick("save_gend", "embed_gend", "profile_edit", genderStatus);
            // A checked girl radio sends 0 and anything else sends 1; saveGender maps 1 to the
            // male label and 0 to the female label.
            saveGender(!genderPopup.getGirlRadio().isChecked() ? 1 : 0);
        } else if (id == R.id.phoneEmptyLayout) {
            // The empty layout shown after a failed load doubles as a retry button.
            loadUserData();
        } else if (id == R.id.psdk_info_from_wx_ll) {
            PingbackSender.sendClick("ins_from_wechat", "ins_from_ext", "profile_edit");
            importWechatProfile();
        } else if (id == R.id.psdk_half_from_qq_ll) {
            PingbackSender.sendClick("ins_from_qq", "ins_from_ext", "profile_edit");
            importQqProfile();
        } else if (id == R.id.sign_layout) {
            PingbackSender.sendClick("psprt_sign", "psprt_sign", "profile_edit", signStatus);
            Bundle bundle = new Bundle();
            // Type 2 in KEY_EDIT_REAL_INFO_TYPE goes with the self-intro page and type 1 with the
            // nickname page; openNicknameImport also uses 1.
            bundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 2);
            activity.showPage(UiId.EDIT_SELFINTRO_PAGE.ordinal(), bundle);
        } else if (id == R.id.nickname_layout) {
            PingbackSender.sendClick("psprt_nkname", "psprt_nkname", "profile_edit", nicknameStatus);
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 1);
            activity.showPage(UiId.EDIT_NICKNAME_INFO_PAGE.ordinal(), bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the showing flag set in onViewCreated, hides the keyboard, removes AvatarEditor's
        // temporary image and stops the tracker built in initUserTracker. All of these objects
        // come from onViewCreated.
        LoginManager.getInstance().setEditInfoPageShowing(false);
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        avatarHelper.clearTempImage();
        userTracker.stopTracking();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //页面重新显示时刷新信息
        if (!hidden && isAdded()) {
            setupTopBarBack();

            UserInfo.LoginResponse userInfo = AppContext.getUserInfo().getLoginResponse();
            if (avatarHelper != null) {
                avatarHelper.applyIconUrl(userInfo.icon);
            }
            // The nickname row is overwritten only when the nickname flag says complete. An empty
            // self intro sets its incomplete flag, so the redraw below counts it as missing.
            if (!PassportPrefs.isNickIncomplete()) {
                nicknameView.setText(userInfo.uname);
            }
            signView.setText(userInfo.self_intro);
            if (TextUtils.isEmpty(userInfo.self_intro)) {
                PassportPrefs.setSelfIntroIncomplete(true);
            }
            refreshProgressBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets AvatarEditor keep its pending state across recreation; onViewCreated hands
        // savedInstanceState back to its constructor.
        avatarHelper.saveAvatarState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. AvatarEditor needs rootView and receives avatarView before
        // initViews. bindViews must run before bindClickListeners and initPage, which use the
        // bound views. bindViews sets pendantEnabled and initPage sets hasVipGuide, and
        // checkPointTask reads both last.
        LoginManager.getInstance().setEditInfoPageShowing(true);
        // Marks the next progress redraw as the first one; see pointTaskShown.
        setPointTaskShown(true);
        rootView = view;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Object extra = activity.getExtraData();
        if (extra instanceof Bundle) {
            // Stays false when the extra is missing or is not a Bundle.
            isBaseLine = ((Bundle) extra).getBoolean("isBaseLine", false);
        }
        darkMode = StringUtils2.isDarkModeEnabled(activity);
        avatarHelper = new AvatarEditor(activity, this, this, rootView, savedInstanceState);
        defaultAvatarView = rootView.findViewById(R.id.psdk_avatar_default);
        defaultAvatarView.setVisibility(PassportPrefs.isIconIncomplete() ? View.VISIBLE : View.GONE);
        avatarView = rootView.findViewById(R.id.iv_avatar);
        avatarHelper.avatarView = avatarView;

        avatarHelper.initViews();
        bindViews();
        bindClickListeners();
        initPage();

        loadUserData();

        // The window pans rather than resizes when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideUnsupportedItems();
        ViewUtils2.applyAll(activity);

        initUserTracker();
        checkPointTask();
    }

    @Override
    public void showLoading() {
        // Avatar listener hook showing the upload progress message; hideLoading dismisses it
        // through the activity.
        activity.showDefaultProgress(R.string.psdk_tips_upload_avator_going);
    }

    @Override
    public void onIconSaved(final String url) {
        if (isBaseLine) {
            PingbackSender.sendClick("psprt_icon_ok", getPingbackPage());
        }
        if (loginResponse != null) {
            loginResponse.icon = url;
        }
        // Marks the icon complete and under audit, so refreshAuditingText shows the auditing
        // label.
        PassportPrefs.setIconIncompleteFlag(false);
        PassportPrefs.setIconAuditing(true);
        refreshAuditingText();
    }

    @Override
    public void onIconCancelled() {
        if (isBaseLine) {
            PingbackSender.sendClick("psprt_icon_cncl", getPingbackPage());
        }
    }

    @Override
    public void onInfoChanged() {
        refreshProgressBar();
    }

    @Override
    public void onResult(boolean save) {
        // City popup close callback; save and back send different pingback names, each with the
        // city status.
        if (save) {
            PingbackSender.sendClick("save_pos", "embed_pos", "profile_edit", cityStatus);
        } else {
            PingbackSender.sendClick("back", "embed_pos", "profile_edit", cityStatus);
        }
    }

    @Override
    public void onDateResult(boolean save) {
        // Birthday popup close callback, reporting save or back with the birthday status.
        if (save) {
            PingbackSender.sendClick("save_birth", "embed_birth", "profile_edit", birthdayStatus);
        } else {
            PingbackSender.sendClick("back", "embed_birth", "profile_edit", birthdayStatus);
        }
    }


    public void setPointGuide(boolean pointGuide) {
        this.pointGuide = pointGuide;
    }

    @Override
    public void onNicknameChanged(String changedName) {
        // Counts as a change only when a loaded name exists, differs from it and passes
        // AvatarFileUtils.isValidNickname. Both branches end in refreshProgressBar, since
        // onInfoChanged and refreshProgress each only delegate to it.
        if (uname != null && !uname.equals(changedName) && AvatarFileUtils.isValidNickname(changedName)) {
            onInfoChanged();
        } else {
            refreshProgress();
        }
    }

    /**
     * 回退键监听
     */
    @Override
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // While any of the four popups is open, the back key is consumed and the popup stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 完善头像数据的返回
            if (avatarHelper != null && avatarHelper.popupWindow != null && avatarHelper.popupWindow.isShowing()) {
                return true;
            }
            if (genderPopup != null && genderPopup.isShowing()) {
                return true;
            }
            if (birthdayPicker != null && birthdayPicker.isShowing()) {
                return true;
            }
            if (cityPicker != null && cityPicker.isShowing()) {
                return true;
            }
        }
        // Non-back keys, and any back press after a dialog set dismissed, get the default
        // handling.
        if (dismissed || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(keyCode, event);
        }
        UserInfo.LoginResponse userInfo = AppContext.getUserInfo().getLoginResponse();
        // The VIP guide wins over the point guide. Example: a gender of "1" with an empty birthday
        // gives genderIncomplete false and birthdayIncomplete true, so the complete-info dialog
        // asks for the birthday alone.
        if (hasVipGuide) {
            boolean genderIncomplete = StringUtils2.isEmpty(userInfo.gender);
            boolean birthdayIncomplete = StringUtils2.isEmpty(userInfo.birthday);
            if (!genderIncomplete && !birthdayIncomplete) {
                showVipMissionDialog(activity);
            } else {
                showCompleteInfoDialog(genderIncomplete, birthdayIncomplete);
            }
        } else if (isPointGuide()) {
            // Point mode reads the PassportPrefs flags instead of the login response. Icon and
            // nickname both complete bring the reward dialog; otherwise the keep-editing dialog
            // appears.
            boolean iconIncomplete = PassportPrefs.isIconIncomplete();
            boolean nicknameIncomplete = PassportPrefs.isNickIncomplete();
            if (!iconIncomplete && !nicknameIncomplete) {
                showPointCompleteDialog(activity);
            } else {
                showPointDentationDialog();
            }
        } else {
            return super.dispatchKeyEvent(keyCode, event);
        }
        // The event is consumed, so the page stays until a dialog button sets dismissed and calls
        // onBackKey.
        return true;
    }

    @Override
    public void hideLoading() {
        activity.dismissLoading();
    }

    /**
     * Gives a view a one-pixel border in the theme's card border colour, with corner radius
     * dpToPxDefault(22). setBackground needs API 16, so older devices use setBackgroundDrawable.
     */
    private void applyRoundBackground(View view) {
        LightColors colors = ThemeManager.getInstance().getColors();
        GradientDrawable bg = new GradientDrawable();
        bg.setStroke(1, StringUtils2.parseColorOrZero(colors.cardBorderColor));
        bg.setCornerRadius(StringUtils2.dpToPxDefault(22.0F));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(bg);
        } else {
            view.setBackgroundDrawable(bg);
        }
    }

    private void showGenderPicker() {
        // Built once. Its radio buttons and both action buttons report to this fragment's onClick,
        // which handles tv_cancel and tv_sexy_ok.
        if (genderPopup == null) {
            genderPopup = new SexPickerPopup(activity);
            // 这里因为Popup不是UI 代码中的所以要单独的给control 按钮添加监听事件
            genderPopup.getBoyRadio().setOnClickListener(this);
            genderPopup.getGirlRadio().setOnClickListener(this);
            genderPopup.getCancelButton().setOnClickListener(this);
            genderPopup.getConfirmButton().setOnClickListener(this);
        }
        // Preselects from the label text: the male string checks the boy radio, and any other
        // text, including an empty row, checks the girl radio.
        String existSex = genderView.getText().toString();
        // 设置上次的性别
        if (getString(R.string.psdk_edit_info_male).equals(existSex)) {
            genderPopup.getBoyRadio().setChecked(true);
        } else {
            genderPopup.getGirlRadio().setChecked(true);
        }
        genderPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void loadVipGuideState() {
        hasVipGuide = PassportSpUtils.isVipGuideEnabled();
    }

    private void setupTopBarBack() {
        // Reuses the activity's logo view as the back button; a tap hides the keyboard and calls
        // exitPage, which goes through the activity's onBackKey.
        ImageView backView = ((PhoneAccountActivity) activity).getLogoView();
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.sendClick("back", "top_navigation_bar", "profile_edit");
                hideKeyboard();
                exitPage();
            }
        });
    }

    private void hideUnsupportedItems() {
        // Each field disabled in the SDK config hides both its row and its divider line.
        if (!AppContext.getSdkConfig().isAvatarEnabled()) {
            rootView.findViewById(R.id.avatar_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_avatar).setVisibility(View.GONE);
        }
        if (!AppContext.getSdkConfig().isNicknameEnabled()) {
            rootView.findViewById(R.id.nickname_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_nickname).setVisibility(View.GONE);
        }
        if (!AppContext.getSdkConfig().isGenderEnabled()) {
            rootView.findViewById(R.id.sex_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_gender).setVisibility(View.GONE);
        }
        if (!AppContext.getSdkConfig().isBirthdayEnabled()) {
            rootView.findViewById(R.id.birth_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_birthday).setVisibility(View.GONE);
        }
        if (!AppContext.getSdkConfig().isSignEnabled()) {
            rootView.findViewById(R.id.sign_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.line_sign).setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        topProcessLayout = rootView.findViewById(R.id.psdk_top_process_layout);
        completeLayout = rootView.findViewById(R.id.psdk_ll_complete_layout);
        vipBannerView = rootView.findViewById(R.id.psdk_top_empty_view);
        nicknameView = rootView.findViewById(R.id.tv_nickname);
        signView = rootView.findViewById(R.id.et_sign);
        genderView = rootView.findViewById(R.id.tv_sex);
        birthdayView = rootView.findViewById(R.id.tv_birth);
        cityView = rootView.findViewById(R.id.tv_city);
        vipGuideImage = rootView.findViewById(R.id.psdk_iv_vip_guide);
        progressBar = rootView.findViewById(R.id.tv_progress_bar);
        progressText = rootView.findViewById(R.id.tv_progress);
        View topGuide = rootView.findViewById(R.id.psdk_ll_top_guide);
        auditingText = rootView.findViewById(R.id.psdk_tv_is_auditing);
        // Dark mode repaints the top guide strip with a fixed colour string; otherwise the layout
        // colour stays.
        if (darkMode) {
            topGuide.setBackgroundColor(StringUtils2.parseColorOrZero("#1C2738"));
        }
        TextView uid = rootView.findViewById(R.id.tv_uid);
        signLayout = rootView.findViewById(R.id.sign_layout);

        // Shows the current user id formatted into the uid string resource.
        uid.setText(String.format(getString(R.string.psdk_edit_info_uid), PassportAccountInfo.getUserId()));

        LinearLayout importFromWx = rootView.findViewById(R.id.psdk_info_from_wx_ll);
        applyRoundBackground(importFromWx);
        importFromWx.setOnClickListener(this);
        // Both import buttons get rounded borders and this click listener, then stay visible only
        // when their LoginConditions check passes.
        if (!LoginConditions.canShowFindPassword(activity)) {
            importFromWx.setVisibility(View.GONE);
        }
        LinearLayout importFromQq = rootView.findViewById(R.id.psdk_half_from_qq_ll);
        applyRoundBackground(importFromQq);
        importFromQq.setOnClickListener(this);
        if (!LoginConditions.canShowAccountLogin(activity)) {
            importFromQq.setVisibility(View.GONE);
        }
        setupTopBarBack();
        PDV pendantEntrance = rootView.findViewById(R.id.psdk_pendant_entrance);
        pendantEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPendantTask();
            }
        });
        pendantEnabled = StringUtils2.isAppPackage(AppContext.getAppContext());
        // INVISIBLE rather than GONE keeps the entrance's space in the layout when pendants are
        // off.
        pendantEntrance.setVisibility(pendantEnabled ? View.VISIBLE : View.INVISIBLE);
        pendantIconView = rootView.findViewById(R.id.psdk_pendant_icon_img);
        refreshPendantIcon();
    }

    private void refreshPendantIcon() {
        // Called from bindViews and from the user tracker; shows the pendant image only when
        // pendants are enabled and a non-empty URL is set, and hides it otherwise.
        if (pendantIconView == null) {
            return;
        }
        String pendantUrl = PassportLoginModuleHelper.getPendantUrl();
        if (pendantEnabled && !StringUtils2.isEmpty(pendantUrl)) {
            pendantIconView.setImageURI(pendantUrl);
            pendantIconView.setVisibility(View.VISIBLE);
        } else {
            pendantIconView.setVisibility(View.GONE);
        }
    }

    private void initUserTracker() {
        // Reacts to the current user changing elsewhere. A new icon sends the save pingback and
        // hides the default avatar once the icon flag says complete; a changed pendant reloads the
        // pendant icon. Changes where either side has a null login response are ignored.
        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo oldInfo, UserInfo newInfo) {
                if (oldInfo.getLoginResponse() != null && newInfo.getLoginResponse() != null) {
                    if (!StringUtils2.isEqualNullable(oldInfo.getLoginResponse().icon, newInfo.getLoginResponse().icon)) {
                        PingbackSender.sendClick("save_icon_suc", "", "profile_edit", iconStatus);
                        if (!PassportPrefs.isIconIncomplete()) {
                            defaultAvatarView.setVisibility(View.GONE);
                        }
                    }
                    if (!StringUtils2.isEqualNullable(oldInfo.getLoginResponse().pendantInfo, newInfo.getLoginResponse().pendantInfo)) {
                        refreshPendantIcon();
                    }
                }
            }
        };
    }

    private void openPendantTask() {
        // Builds a router JSON with biz_id 100 and nested biz_params holding biz_sub_id 444. A
        // JSONException is only logged, and nothing opens.
        JSONObject param = new JSONObject();
        try {
            param.put("biz_id", 100);
            param.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 444);
            JsonUtils.put(param, "biz_params", bizParams);
            ActivityRouter.getInstance().start(activity, param.toString());
        } catch (JSONException e) {
            LogBuffer.log("PhoneEditPersonalInfoUI", e.getMessage());
        }
    }

    private void importWechatProfile() {
        // Shows a progress dialog, asks the external "passport_extra" module to fetch data, then
        // reports through onSaveSuccess or showSaveFailed, both of which update that progress
        // dialog.
        activity.showProgress("", false);
        org.velreren.video.module.v2.ModuleManager.getModule("passport_extra", org.velreren.video.module.external.passport.PassportExtApi.class).fetchExtraOwner(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                onSaveSuccess();
            }

            @Override
            public void onFail(final Object error) {
                showSaveFailed(error);
            }
        });
    }

    private void importQqProfile() {
        // Same flow as importWechatProfile, through PassportModuleV22.fetchEnvString.
        activity.showProgress("", false);
        new PassportModuleV22().fetchEnvString(new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                onSaveSuccess();
            }

            @Override
            public void onFail(final Object error) {
                showSaveFailed(error);
            }
        });
    }

    private void showSaveFailed(Object error) {
        // The failure text is the callback's error only when it is a non-empty String; otherwise
        // it is the generic save-failed string. When the result dialog reports back, the nickname
        // staged in LoginManager is read, cleared so it is used once, and passed to the nickname
        // page.
        String errorMsg = activity.getString(R.string.psdk_half_info_save_failed);
        if (error instanceof String) {
            String errorText = (String) error;
            if (!StringUtils2.isEmpty(errorText)) {
                errorMsg = errorText;
            }
        }
        activity.updateProgressDialog(false, errorMsg, new ResultDialog.OnResultListener() {
            @Override
            public void onResult(int index, int requestCode, final boolean okOrCancel) {
                String nickname = LoginManager.getInstance().getImportNickname();
                LoginManager.getInstance().setImportNickname("");
                openNicknameImport(nickname);
            }
        });
    }

    private void onSaveSuccess() {
        // Reads icon and nickname from AppContext, not from the callback result, so the rows show
        // what the module stored; the nickname row still waits on the nickname flag.
        activity.updateProgressDialog(true, activity.getString(R.string.psdk_half_info_save_success), null);
        UserInfo userInfo = AppContext.getUserInfo();
        String icon = userInfo.getLoginResponse().icon;
        String nickname = userInfo.getLoginResponse().uname;
        avatarView.setImageURI(Uri.parse(icon));
        if (!PassportPrefs.isNickIncomplete()) {
            nicknameView.setText(nickname);
        }

        refreshProgressBar();
    }

    private void openNicknameImport(String defaultNickname) {
        // Opens the nickname page as type 1 with the imported name under
        // KEY_EDIT_INFO_IMPORT_NAME.
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_EDIT_REAL_INFO_TYPE", 1);
        bundle.putString("KEY_EDIT_INFO_IMPORT_NAME", defaultNickname);
        activity.showPage(UiId.EDIT_NICKNAME_INFO_PAGE.ordinal(), bundle);
    }

    private void checkPointTask() {
        // The lookup runs only for pendant-enabled apps without a VIP guide, and only while icon
        // or nickname is still incomplete. Each early return leaves pointGuide unchanged.
        if (!pendantEnabled) {
            LogBuffer.log("PhoneEditPersonalInfoUI", "not acme package ,so not guide piont task");
            return;
        }
        if (hasVipGuide) {
            LogBuffer.log("PhoneEditPersonalInfoUI", "current user has vip guide, so not guide point task");
            return;
        }
        if (!PassportPrefs.isIconIncomplete() && !PassportPrefs.isNickIncomplete()) {
            LogBuffer.log("PhoneEditPersonalInfoUI", "current user no need modify nickname and icon, so return");
            return;
        }
        GrowthTaskApi growthTaskApi = new GrowthTaskApi();
        growthTaskApi.fetchGrowthTasks(new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // Expects "data" to be an array of arrays of task objects; an absent or empty
                // array turns point mode off.
                JSONArray jsonArray = JsonUtils.optJSONArray(object, "data");
                if (jsonArray == null || jsonArray.length() == 0) {
                    setPointGuide(false);
                    LogBuffer.log("PhoneEditPersonalInfoUI", "jsonArray is Null ,so not guide point task");
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray items = JsonUtils.optJSONArray(jsonArray, i);
                    if (items != null && items.length() != 0) {
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject itemObj = JsonUtils.optJSONObject(items, j);
                            String channelCode = JsonUtils.optString(itemObj, "channelCode");
                            // A Portrait or Nickname channel code turns point mode on and redraws
                            // the bar in two-item mode. The break leaves only the inner loop, so
                            // the outer loop keeps scanning the remaining groups.
                            if ("Portrait".equals(channelCode) || "Nickname".equals(channelCode)) {
                                setPointGuide(true);
                                refreshPointProgress();
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(String errorCode, String message) {
                LogBuffer.log("PhoneEditPersonalInfoUI", "judgeIfHasPointTask failed : " + message);
                // Failures turn point mode off, keeping the six-item bar.
                setPointGuide(false);
            }

            @Override
            public void onNetworkError(Throwable error) {
                LogBuffer.log("PhoneEditPersonalInfoUI", "onNetworkError, so not guide point task");
                setPointGuide(false);
            }
        });
    }

    private void refreshAuditingText() {
        if (auditingText != null) {
            // Mirrors the PassportPrefs auditing flag; the null check covers calls before
            // bindViews has found the label.
            auditingText.setVisibility(PassportPrefs.getIconAuditing() ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshProgress() {
        refreshProgressBar();
    }

    private void refreshProgressBar() {
        // Guarded by isAdded because asynchronous callbacks reach this method. In point mode the
        // two-item view takes over and the six-item count is skipped.
        if (!isAdded()) {
            return;
        }
        if (isPointGuide()) {
            refreshPointProgress();
            LogBuffer.log("PhoneEditPersonalInfoUI", "now is point guide");
            return;
        }
        // Counts six items, with city and province together worth one. Example: icon and nickname
        // set, the rest missing, gives 2, which draws a 2-of-6 bar with the normal drawable and
        // text.
        int completeProgress = 0;
        if (!PassportPrefs.isIconIncomplete()) {
            completeProgress++;
        }
        if (!PassportPrefs.isNickIncomplete()) {
            completeProgress++;
        }
        if (!PassportPrefs.isBirthdayIncomplete()) {
            completeProgress++;
        }
        if (!PassportPrefs.isCityIncomplete() && !PassportPrefs.isProvinceIncomplete()) {
            completeProgress++;
        }
        if (!PassportPrefs.isGenderIncomplete()) {
            completeProgress++;
        }
        if (!PassportPrefs.isSelfIntroIncomplete()) {
            completeProgress++;
        }
        progressBar.setMax(6);
        topProcessLayout.setVisibility(View.VISIBLE);
        // Zero hides the bar and shows the zero text. Six uses the green drawable and accent
        // colour, and on the first redraw after creation also hides the top guide.
        if (completeProgress == 0) {
            progressBar.setVisibility(View.GONE);
            progressText.setTextColor(activity.getResources().getColor(R.color.psdk_progress_text_color));
            progressText.setText(activity.getString(R.string.psdk_edit_info_zero));
        } else if (completeProgress == 6) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_progress_bg_green));
            progressBar.setProgress(completeProgress);
            LightColors colors = ThemeManager.getInstance().getColors();
            progressText.setTextColor(StringUtils2.parseColorOrZero(colors.accentColor));
            progressText.setText(activity.getString(R.string.psdk_editinfo_cur_process, completeProgress));
            if (isPointTaskShown()) {
                rootView.findViewById(R.id.psdk_ll_top_guide).setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_progress_bg));
            progressBar.setProgress(completeProgress);
            progressText.setTextColor(activity.getResources().getColor(R.color.psdk_progress_text_color));
            progressText.setText(activity.getString(R.string.psdk_editinfo_cur_process, completeProgress));
        }
        // Later redraws no longer count as the first one.
        setPointTaskShown(false);
    }

    private boolean isPointTaskShown() {
        return pointTaskShown;
    }

    private void setPointTaskShown(boolean pointTaskShown) {
        this.pointTaskShown = pointTaskShown;
    }

    /**
     * Counts only icon and nickname against a max of 2 and hides the VIP guide image in every
     * case. With both done it swaps the process layout for the complete layout; otherwise it shows
     * the point banner, bar and text, and sends the point-incentive block pingback on the first
     * redraw.
     */
    private void refreshPointProgress() {
        int completeProgress = 0;
        if (!PassportPrefs.isIconIncomplete()) {
            completeProgress++;
        }
        if (!PassportPrefs.isNickIncomplete()) {
            completeProgress++;
        }

        progressBar.setMax(2);
        vipGuideImage.setVisibility(View.GONE);
        if (completeProgress == 2) {
            topProcessLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.VISIBLE);
        } else {
            if (isPointTaskShown()) {
                UiMessageUtils.showBlock("point_incentive", "profile_edit");
            }

            vipBannerView.setVisibility(View.VISIBLE);
            vipBannerView.setImageResource(R.drawable.psdk_edit_point_banner);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgressDrawable(ContextCompat.getDrawable(activity, R.drawable.psdk_editinfo_point_progress_bg));
            progressBar.setProgress(completeProgress);
            progressText.setTextColor(activity.getResources().getColor(R.color.psdk_progress_text_color));
            progressText.setText(activity.getString(R.string.psdk_editinfo_point_cur_process, completeProgress));
            topProcessLayout.setVisibility(View.VISIBLE);
        }
        setPointTaskShown(false);
    }

    private void onAvatarClick() {
        if (isBaseLine) {
            PingbackSender.sendClick("psprt_icon", getPingbackPage());
        }
        checkAccountAndEdit();
    }

    private void exitPage() {
        // Skips onBackKey once the fragment is detached, since the click can arrive late.
        if (!isAdded()) {
            return;
        }
        activity.onBackKey();
    }

    private void checkAccountAndEdit() {
        if (!isAdded()) {
            return;
        }
        // Login status 1 opens the picker at once. Any other status first refreshes the account
        // through requestAccount, then decides again on the new status.
        if (VipUtils.getLoginStatus() == 1) {
            openAvatarPicker();
        } else {
            activity.showProgressMessage(getString(R.string.psdk_loading_wait));
            PassportAccountApi.getInstance().requestAccount(new AccountCallback() {
                @Override
                public void onSuccess() {
                    // Each callback checks isAdded first, because the request can finish after the
                    // fragment is gone.
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    int authStatus = VipUtils.getLoginStatus();
                    // After the refresh, status 1 opens the picker and status 0 offers phone
                    // verification. Other statuses only close the loading message.
                    if (authStatus == 1) {
                        openAvatarPicker();
                    } else if (authStatus == 0) {
                        ConfirmDialog.showOptionalDialog(activity, getString(R.string.psdk_verification_phone_entrance_title),
                                getString(R.string.psdk_verify_phone_by_law), getString(R.string.psdk_phone_my_account_cancel),
                                getString(R.string.psdk_please_verify_phone), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sets the verify scene and two LoginManager flags before
                                        // switching to the verification entrance page.
                                        LoginManager.getInstance().setVerifyScene(true, 2);
                                        LoginManager.getInstance().setNeedCheckPhone(false);
                                        LoginManager.getInstance().setNeedRefreshInfo(false);
                                        activity.switchPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
                                    }
                                }, true);
                    }
                }

                @Override
                public void onFailed(String code, final String errMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    UiMessageUtils.sendErrorCodes(getPingbackPage(), new String[]{code});
                    // Code A00101 gets a try-later dialog with one OK button; any other code shows
                    // errMsg as a toast. Both cases report the code through UiMessageUtils first.
                    if ("A00101".equals(code)) {
                        ConfirmDialog.showOptionalDialog(activity,
                                getString(R.string.psdk_frequent_operation_tip),
                                getString(R.string.psdk_frequent_operation_try_later),
                                getString(R.string.psdk_btn_OK),
                                null, null, false);

                    } else {
                        ToastUtils2.showToast(activity, errMsg);
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isAdded()) {
                        return;
                    }
                    activity.dismissLoading();
                    PingbackSender.sendClick("psprt_timeout", getPingbackPage());
                    ToastUtils2.showToast(activity, getString(R.string.psdk_net_err));
                }
            });
        }
    }

    private void openAvatarPicker() {
        avatarHelper.showBottomPopup();
    }

    private void hideKeyboard() {
        // Posted to the view's queue, so it runs after the current click finishes; the isActive
        // check skips it when no input is active.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    private void initPage() {
        // hasVipGuide is loaded here, before the VIP image request below and checkPointTask read
        // it.
        loadVipGuideState();
        calendar = Calendar.getInstance();
        // Baseline pages hide the sign row, show the register-success dialog and send their own
        // page-show pingback. Both paths then send the profile_edit page-show.
        if (isBaseLine) {
            signLayout.setVisibility(View.GONE);
            RegisterSuccessDialog dialog = new RegisterSuccessDialog(activity);
            dialog.show();

            PingbackSender.sendPageShow(getPingbackPage());
        } else {
            UiMessageUtils.showPage(getPingbackPage());
        }

        PingbackSender.sendPageShow("profile_edit");

        if (hasVipGuide) {
            // Only a String result shows the VIP guide image and banner and sends the block
            // pingback; a failure leaves both hidden.
            AppContext.getClient().getVipGuide().requestGuideImage(0, new Callback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof String) {
                        UiMessageUtils.showBlock("vip_mission_incentive", "profile_edit");
                        String url = (String) result;
                        vipGuideImage.setImageURI(Uri.parse(url));
                        vipGuideImage.setVisibility(View.VISIBLE);
                        vipBannerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail(Object error) {
                }
            });
        }
        // Fills nickname and sign from AppContext right away, before loadUserData returns.
        refreshNicknameAndSign();
    }

    /**
     * 显示生日选择弹窗
     */
    private void showBirthdayPicker() {
        // Parses the row text as year-month-day. "1990-05-20" gives year 1990, month 5 passed as 4
        // because the picker counts months from 0, and day 20. Empty text, or text not in three
        // parts, falls back to the default date.
        String existBirth = birthdayView.getText().toString();
        if (!StringUtils2.isEmpty(existBirth)) {
            String[] birthDetail = existBirth.split("-");
            if (birthDetail.length == 3) {
                int year = StringUtils2.parseIntSafe(birthDetail[0]);
                int month = StringUtils2.parseIntSafe(birthDetail[1]);
                int day = StringUtils2.parseIntSafe(birthDetail[2]);
                birthdayPicker = new DatePickerPopup(activity, PhoneEditInfoFragment.this, dateSetListener, year, month - 1, day);
            } else {
                showDefaultBirthdayPicker();
            }
        } else {
            showDefaultBirthdayPicker();
        }
    }

    private void showDefaultBirthdayPicker() {
        // The default picker date is 1 January 1995, month 0 in the picker's zero-based months.
        birthdayPicker = new DatePickerPopup(activity, PhoneEditInfoFragment.this, dateSetListener, 1995, 0, 1);
    }

    // 刷新昵称和个性签名
    private void refreshNicknameAndSign() {
        final UserInfo userInfoModel = AppContext.getUserInfo();
        final String nickname = userInfoModel.getLoginResponse().uname;
        String signin = userInfoModel.getLoginResponse().self_intro;
        // The nickname waits on the complete flag as elsewhere; the sign row is set even when
        // empty.
        if (!PassportPrefs.isNickIncomplete()) {
            nicknameView.setText(nickname);
        }
        signView.setText(signin);
    }

    /**
     * Closes the popup first, then skips the request when the chosen code already matches the
     * stored gender string, e.g. choosing 1 when gender is "1".
     */
    private void saveGender(final int gender) {
        if (genderPopup != null) {
            genderPopup.dismiss();
        }
        UserInfo userInfoModel = AppContext.getUserInfo();
        String existGender = userInfoModel.getLoginResponse().gender;
        if (String.valueOf(gender).equals(existGender)) {
            return;
        }
        // Only gender is sent; empty strings stand for the birthday, province and city that are
        // not being changed.
        saveProfile(String.valueOf(gender), "", "", "", new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                String genderStr = "";
                switch (gender) {
                    case 1:
                        genderStr = getString(R.string.psdk_edit_info_male);
                        break;
                    case 0:
                        genderStr = getString(R.string.psdk_edit_info_female);
                        break;
                    default:
                        break;
                }
                if (!StringUtils2.isEmpty(genderStr)) {
                    genderView.setText(genderStr);
                    setTextColorByState(genderView, false);
                }
                PassportPrefs.setGenderIncompleteFlag(false);

                refreshProgressBar();

                // Edits a copy obtained from getUserInfoCopy and stores it back with setUserInfo,
                // so the global user info carries the saved code.
                UserInfo userInfoCopy = AppContext.getUserInfoCopy();
                userInfoCopy.getLoginResponse().gender = String.valueOf(gender);
                AppContext.setUserInfo(userInfoCopy);
            }

            @Override
            public void onFailed(Object error) {

            }
        });
    }

    /**
     * Shows the saving progress dialog, which saveProfileRemote later turns into a result dialog
     * or dismisses.
     */
    private void saveProfile(String gender, String birthday, String province, String city, RequestCallback<String> callback) {
        activity.showProgress(getString(R.string.psdk_tips_saving), false);
        saveProfileRemote(gender, birthday, province, city, callback);
    }

    /**
     * Picks the missing-field text for the VIP message: both missing uses the birth-and-gender
     * string, and one missing uses that field's name. Leave sets dismissed and goes back; the
     * edit-again button gets no listener.
     */
    private void showCompleteInfoDialog(boolean genderIncomplete, boolean birthdayIncomplete) {
        if (!genderIncomplete && !birthdayIncomplete) {
            showVipMissionDialog(activity);
        } else {
            String message;
            if (genderIncomplete && birthdayIncomplete) {
                message = getString(R.string.psdk_complete_user_info_and_get_vip, getString(R.string.psdk_edit_info_birth_and_gender));
            } else if (genderIncomplete) {
                message = getString(R.string.psdk_complete_user_info_and_get_vip, getString(R.string.psdk_edit_info_sex));
            } else {
                message = getString(R.string.psdk_complete_user_info_and_get_vip, getString(R.string.psdk_edit_info_birthday));
            }
            ConfirmDialog.showMessageDialog(activity, message,
                    getString(R.string.psdk_edit_info_leave),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissed = true;
                            activity.onBackKey();
                        }
                    },
                    getString(R.string.psdk_edit_info_edit_again),
                    null);
        }
    }

    /**
     * The block pingback is sent before the isAdded check. Ignore sets RESULT_OK on the activity
     * and leaves; get-now opens the point task page and then leaves.
     */
    private void showPointCompleteDialog(final Activity activity) {
        UiMessageUtils.showBlock("point_complete", "profile_edit");
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.showMessageDialog(activity,
                getString(R.string.psdk_point_complete_msg),
                getString(R.string.psdk_edit_info_ignore),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setResult(Activity.RESULT_OK);
                        dismissed = true;
                        PhoneEditInfoFragment.this.activity.onBackKey();
                    }
                },
                getString(R.string.psdk_edit_info_get_now),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPointTask();
                        dismissed = true;
                        PhoneEditInfoFragment.this.activity.onBackKey();
                    }
                });
    }

    /**
     * Leave sets dismissed and goes back; edit-again has no listener, so the page stays.
     */
    private void showPointDentationDialog() {
        if (!isAdded()) {
            return;
        }
        String message = activity.getString(R.string.psdk_point_dentation_msg);
        ConfirmDialog.showMessageDialog(activity,
                message,
                getString(R.string.psdk_point_dentation_left_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissed = true;
                        PhoneEditInfoFragment.this.activity.onBackKey();
                    }
                }, getString(R.string.psdk_edit_info_edit_again), null);
    }

    /**
     * Same router JSON shape as openPendantTask, with biz_sub_id 106 and fixed parameter strings.
     * A JSONException is only logged.
     */
    private void openPointTask() {
        PingbackSender.sendClick("clk_point_complete", "point_complete", "profile_edit");
        JSONObject param = new JSONObject();
        try {
            param.put("biz_id", 100);
            param.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 106);
            bizParams.put("biz_params", "bizId=IntegralRN&componentName=RNIntegral");
            bizParams.put("biz_dynamic_params", "initParams=%7B%22pageName%22%3A%22TaskList%22%7D");
            bizParams.put("biz_statistics", "");
            bizParams.put("biz_extend_params", "");
            JsonUtils.put(param, "biz_params", bizParams);
            ActivityRouter.getInstance().start(activity, param.toString());
        } catch (JSONException e) {
            LogBuffer.log("PhoneEditPersonalInfoUI", e.getMessage());
        }
    }

    /**
     * Sends the click pingback, then builds the same router JSON shape with its own fixed
     * parameter strings. A JSONException is only logged.
     */
    private void openVipMission() {
        PingbackSender.sendClick("clk_vip_mission_complete", "vip_mission_complete", "profile_edit");
        JSONObject param = new JSONObject();
        try {
            param.put("biz_id", 100);
            param.put("biz_plugin", "");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 106);
            bizParams.put("biz_params", "bizId=kaleidoscope&componentName=kaleidoscope");
            bizParams.put("biz_dynamic_params", "initParams=%7b%22dataUrl%22%3a%22http%3a%2f%2facme.example%2fmb%2fpage%2fnc%2frender%2f2002%22%7d");
            bizParams.put("biz_statistics", "");
            bizParams.put("biz_extend_params", "");
            JsonUtils.put(param, "biz_params", bizParams);
            ActivityRouter.getInstance().start(activity, param.toString());
        } catch (JSONException e) {
            LogBuffer.log("PhoneEditPersonalInfoUI", e.getMessage());
        }
    }

    /**
     * The block pingback is sent before the isAdded check; ignore sets RESULT_OK and leaves.
     */
    private void showVipMissionDialog(final Activity activity) {
        UiMessageUtils.showBlock("vip_mission_complete", "profile_edit");
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.showMessageDialog(activity,
                getString(R.string.psdk_edit_info_success_obtain_vip),
                getString(R.string.psdk_edit_info_ignore),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setResult(Activity.RESULT_OK);
                        dismissed = true;
                        PhoneEditInfoFragment.this.activity.onBackKey();
                    }
                },
                getString(R.string.psdk_edit_info_get_now),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVipMission();
                        // Clearing the flag means loadVipGuideState reads false on later visits,
                        // so those visits skip the VIP guide; ignore leaves it set.
                        PassportSpUtils.setVipGuideEnabled(false);
                        dismissed = true;
                        PhoneEditInfoFragment.this.activity.onBackKey();
                    }
                });
    }

    private void saveProfileRemote(String gender, String birthday, String province, String city, final RequestCallback<String> callback) {
        // Icon is sent empty here; avatar changes go through AvatarEditor instead.
        String icon = "";
        PassportExtraApi.updateUserInfo(icon, gender, birthday, province, city, "", new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(result) && "success".equals(result)) {
                    // Only the exact text "success" counts as saved. The caller's onSuccess fires
                    // only when the result dialog reports okOrCancel true with request code 2;
                    // other dialog outcomes drop it.
                    activity.updateProgressDialog(true, activity.getString(R.string.psdk_half_info_save_success), new ResultDialog.OnResultListener() {
                        @Override
                        public void onResult(int index, int requestCode, boolean okOrCancel) {
                            if (okOrCancel && requestCode == 2) {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }
                        }
                    });
                } else if (result.startsWith("P00181")) {
                    // 错误信息在「#」之后
                    int index = result.indexOf('#');
                    // Takes the text after '#': "P00181#message" gives "message". Without '#',
                    // indexOf returns -1 and the whole string is kept.
                    String msg = result.substring(index + 1);
                    activity.dismissLoading();
                    PassportDialogs.showErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (callback != null) {
                                callback.onFailed(null);
                            }
                        }
                    });
                } else {
                    // Any other result is shown as the error text, or the generic failed string
                    // when empty, and fails the caller at once.
                    String errorMsg;
                    if (StringUtils2.isEmpty(result)) {
                        errorMsg = activity.getString(R.string.psdk_half_info_save_failed);
                    } else {
                        errorMsg = result;
                    }
                    activity.updateProgressDialog(false, errorMsg, null);
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                // A transport failure shows the network message, and the caller's onFailed runs
                // under the same dialog condition as success.
                activity.updateProgressDialog(false, getString(R.string.psdk_tips_network_fail_and_try), new ResultDialog.OnResultListener() {
                    @Override
                    public void onResult(int index, int requestCode, boolean okOrCancel) {
                        if (okOrCancel && requestCode == 2) {
                            if (callback != null) {
                                callback.onFailed(null);
                            }
                        }
                    }
                });
            }
        });
    }

    private void loadUserData() {
        // Shows a loading message and asks the passport module for the login response. On success
        // it loads the city list next, so the city row has data; handleResponse runs whether that
        // list request succeeds or fails.
        activity.showProgressMessage(activity.getString(R.string.psdk_phone_loading_data_waiting));
        ModuleManager.getInstance().getPassportModule().sendDataToModule(PassportExBean.obtain(204), new Callback<UserInfo.LoginResponse>() {

            private void handleResponse(UserInfo.LoginResponse loginResponse) {
                PhoneEditInfoFragment.this.loginResponse = loginResponse;
                // Statuses are computed before the null check, so they exist even when the empty
                // layout is shown. initSelected runs after the lists are parsed and before
                // refreshCity reads the selections.
                refreshFieldStatus();
                if (PhoneEditInfoFragment.this.loginResponse != null) {
                    applyLoginInfo(PhoneEditInfoFragment.this.loginResponse);
                    Province.initSelected();
                    City.initSelected();
                    refreshCity();
                    refreshProgressBar();
                    sendEditInfoStats();
                } else {
                    activity.dismissLoading();
                    showPhoneEmpty(true);
                }
            }

            @Override
            public void onSuccess(final UserInfo.LoginResponse loginResponse) {
                PassportExtraApi.getCityList2(new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            // A null response leaves the lists as they were.
                            Province.parse(response);
                            City.parse(response);
                        }
                        handleResponse(loginResponse);
                    }

                    @Override
                    public void onFailed(Object error) {
                        handleResponse(loginResponse);
                    }
                });
            }

            @Override
            public void onFail(Object error) {
                // Losing the login response shows the empty layout, whose tap retries this load.
                if (!isAdded()) {
                    return;
                }
                activity.dismissLoading();
                PhoneEditInfoFragment.this.showPhoneEmpty(true);
            }
        });
    }

    private void applyLoginInfo(final UserInfo.LoginResponse loginResponse) {
        // Switches from the empty layout to the form and closes the loading message.
        showPhoneEmpty(false);

        activity.dismissLoading();
        if (loginResponse != null) {
            avatarHelper.applyIconUrl(loginResponse.icon);
            if (!PassportPrefs.isNickIncomplete()) {
                nicknameView.setText(loginResponse.uname);
            }
            if (!PassportPrefs.isSelfIntroIncomplete()) {
                signView.setText(loginResponse.self_intro);
            }
            // Baseline pages leave the gender and birthday rows as they are. AvatarFileUtils turns
            // the stored values into a label and a display date, and only non-empty results
            // replace the row text.
            if (!isBaseLine) {
                String gender = AvatarFileUtils.getGenderText(activity, loginResponse.gender);
                if (!StringUtils2.isEmpty(gender)) {
                    genderView.setText(gender);
                    setTextColorByState(genderView, false);
                }
                String birthday = AvatarFileUtils.formatBirthday(loginResponse.birthday);
                if (!StringUtils2.isEmpty(birthday)) {
                    birthdayView.setText(birthday);
                    setTextColorByState(birthdayView, false);
                }
            }
            uname = loginResponse.uname;

            // Fetches the module's UserInfo, copies in the fresh icon and nickname and stores it
            // in AppContext, then prebuilds the birthday picker from the row just filled.
            UserInfo userInfo = (UserInfo) ModuleManager.getInstance()
                    .getPassportModule().getDataFromModule(PassportExBean.obtain(302));
            if (userInfo != null && userInfo.getLoginResponse() != null) {
                userInfo.getLoginResponse().icon = loginResponse.icon;
                userInfo.getLoginResponse().uname = loginResponse.uname;

                UserInfo.LoginResponse response = userInfo.getLoginResponse();
                response.uname = loginResponse.uname;
                response.icon = loginResponse.icon;
                userInfo.setLoginResponse(response);
                AppContext.setUserInfo(userInfo);
                showBirthdayPicker();
            }
        }
        refreshAuditingText();
    }

    /**
     * Exactly one of the empty layout and the scroll view is visible at a time.
     */
    private void showPhoneEmpty(boolean show) {
        if (show) {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.phoneEmptyLayout).setVisibility(View.GONE);
            rootView.findViewById(R.id.sv_edit_info).setVisibility(View.VISIBLE);
        }
    }

    /**
     * cityStatus reads only the city flag, while the progress bar needs both city and province to
     * be complete.
     */
    private void refreshFieldStatus() {
        iconStatus = PassportPrefs.isIconIncomplete() ? "0" : "1";
        nicknameStatus = PassportPrefs.isNickIncomplete() ? "0" : "1";
        signStatus = PassportPrefs.isSelfIntroIncomplete() ? "0" : "1";
        genderStatus = PassportPrefs.isGenderIncomplete() ? "0" : "1";
        birthdayStatus = PassportPrefs.isBirthdayIncomplete() ? "0" : "1";
        cityStatus = PassportPrefs.isCityIncomplete() ? "0" : "1";
    }

    /**
     * Reports each field's loaded status once per successful load.
     */
    private void sendEditInfoStats() {
        UiMessageUtils.sendStatus("psprt_icon", "profile_edit", iconStatus);
        UiMessageUtils.sendStatus("psprt_nkname", "profile_edit", nicknameStatus);
        UiMessageUtils.sendStatus("psprt_sign", "profile_edit", signStatus);
        UiMessageUtils.sendStatus("psprt_gend", "profile_edit", genderStatus);
        UiMessageUtils.sendStatus("psprt_birth", "profile_edit", birthdayStatus);
        UiMessageUtils.sendStatus("psprt_pos", "profile_edit", cityStatus);
    }

    /**
     * Baseline pages report under "set_pwd", all others under "personaldata_modify".
     */
    private String getPingbackPage() {
        return isBaseLine ? "set_pwd" : "personaldata_modify";
    }

    /**
     * Ids missing from the layout are skipped instead of failing.
     */
    private void bindClick(int id) {
        if (rootView != null && rootView.findViewById(id) != null) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }


    /**
     * Editing uses the theme's hint colour and anything else the primary text colour; every call
     * in this class passes false.
     */
    private void setTextColorByState(TextView tv, boolean isEditing) {
        LightColors colors = ThemeManager.getInstance().getColors();
        if (tv != null) {
            tv.setTextColor(StringUtils2.parseColorOrZero(isEditing ? colors.hintTextColor : colors.primaryTextColor));
        }
    }

    /**
     * Confirm handler for the city popup. A missing province or city selection shows a toast and
     * keeps the popup open; otherwise the popup closes and the selection is compared with the
     * stored codes.
     */
    private View.OnClickListener cityPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Province.selectedProvince == null) {
                ToastUtils2.showToastRes(activity, R.string.psdk_editinfo_select_province);
            } else if (City.selectedCity == null) {
                ToastUtils2.showToastRes(activity, R.string.psdk_editinfo_select_city);
            } else if (cityPicker != null && cityPicker.isShowing()) {
                cityPicker.dismiss();
                final UserInfo userInfo = AppContext.getUserInfo();
                final String city = userInfo.getLoginResponse().city;
                final String province = userInfo.getLoginResponse().province;

                String selectProvince = Province.selectedProvince.code;
                String selectCity = City.selectedCity.code;
                // Same province and city as stored: nothing is sent.
                if (TextUtils.equals(selectCity, city) && TextUtils.equals(selectProvince, province)) {
                    return;
                } else {
                    // 未改动的省市不重复提交
                    if (selectCity.equals(city)) {
                        // Unchanged parts are blanked. Example: stored province P with city A, and
                        // a selection of P with city B, sends province "" and city B.
                        selectCity = "";
                    }
                    if (selectProvince.equals(province)) {
                        selectProvince = "";
                    }
                    final String sentProvince = selectProvince;
                    final String sentCity = selectCity;
                    saveProfile("", "", selectProvince, selectCity, new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            if (!isAdded()) {
                                return;
                            }
                            // Success marks both province and city complete even when only one was
                            // sent, and copies only the non-empty values into the stored user
                            // info.
                            PassportPrefs.setProvinceIncompleteFlag(false);
                            PassportPrefs.setCityIncompleteFlag(false);
                            refreshCity();
                            UserInfo userInfoCopy = AppContext.getUserInfoCopy();
                            if (!StringUtils2.isEmpty(sentProvince)) {
                                userInfoCopy.getLoginResponse().province = sentProvince;
                            }
                            if (!StringUtils2.isEmpty(sentCity)) {
                                userInfoCopy.getLoginResponse().city = sentCity;
                            }
                            AppContext.setUserInfo(userInfoCopy);
                        }

                        @Override
                        public void onFailed(Object error) {

                        }
                    });
                }
            }
        }
    };

    private void refreshCity() {
        // Hides the city row and its divider when either list is empty, as after a failed city
        // list request; otherwise enables the row and fills its text.
        final View layout = rootView.findViewById(R.id.city_layout);
        final View line = rootView.findViewById(R.id.line_city);

        if (Province.provinceList.isEmpty() || City.cityList.isEmpty()) {
            layout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(this);
            line.setVisibility(View.VISIBLE);

            if (Province.selectedProvince != null && City.selectedCity != null) {
                // Equal province and city names are shown once; otherwise the row shows "province
                // city" joined by a space. No selection clears the text.
                if (TextUtils.equals(Province.selectedProvince.name, City.selectedCity.name)) {
                    cityView.setText(City.selectedCity.name);
                } else {
                    String text = Province.selectedProvince.name + " " + City.selectedCity.name;
                    cityView.setText(text);
                }
            } else {
                cityView.setText(null);
            }
        }

        // Redraws the bar because the city item's completion may have changed.
        refreshProgressBar();
    }

    /**
     * Rejects future dates field by field against today, with one toast per field; a rejected pick
     * sends nothing.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            // Example: if today is in year Y at month index 3, a pick in year Y at month index 4
            // is rejected, while a pick at month index 3 goes on to the day check.
            if (year > c.get(Calendar.YEAR)) {
                ToastUtils2.showToast(activity, activity.getString(R.string.psdk_half_info_year_cant_set_future));
                return;
            } else if (year == c.get(Calendar.YEAR)) {
                if (monthOfYear > c.get(Calendar.MONTH)) {
                    ToastUtils2.showToast(activity, activity.getString(R.string.psdk_half_info_month_cant_set_future));
                    return;
                } else if (monthOfYear == c.get(Calendar.MONTH)) {
                    if (dayOfMonth > c.get(Calendar.DAY_OF_MONTH)) {
                        ToastUtils2.showToast(activity, activity.getString(R.string.psdk_half_info_day_cant_set_future));
                        return;
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append(year);
            sb.append("-");
            // Zero-pads to yyyy-MM-dd: month index 8 becomes "09" and index 9 becomes "10", and
            // day 5 becomes "05". So (2000, 0, 5) gives "2000-01-05".
            if (monthOfYear < 9) {
                sb.append("0").append(monthOfYear + 1);
            } else {
                sb.append(monthOfYear + 1);
            }
            sb.append("-");
            if (dayOfMonth <= 9) {
                sb.append("0").append(dayOfMonth);
            } else {
                sb.append(dayOfMonth);
            }
            final String birthdayStr = sb.toString();
            // The stored birthday is the string form of this parsed number, so re-picking the same
            // date sends nothing.
            final long birth = AvatarFileUtils.parseBirthday(birthdayStr);
            String existBirth = AppContext.getUserInfo().getLoginResponse().birthday;
            if (String.valueOf(birth).equals(existBirth)) {
                PassportLog.log("PhoneEditPersonalInfoUI", "birth is equal, so return");
                return;
            }
            saveProfile("", String.valueOf(birth), "", "", new RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    PassportPrefs.setBirthdayIncompleteFlag(false);
                    // On success the row shows the yyyy-MM-dd text while the user info stores the
                    // parsed number.
                    birthdayView.setText(birthdayStr);
                    setTextColorByState(birthdayView, false);

                    refreshProgressBar();

                    UserInfo userInfoCopy = AppContext.getUserInfoCopy();
                    userInfoCopy.getLoginResponse().birthday = String.valueOf(birth);
                    AppContext.setUserInfo(userInfoCopy);
                }

                @Override
                public void onFailed(Object error) {

                }
            });
        }
    };
}
