/*
 * Hosts the lite login dialog as an Activity. onCreate first calls ZalvofenLoginHelper, and only
 * when its callback reports skipLite false does initFromIntent read the launch extras, pick theme
 * and layout, attach a keyboard listener and hand the frame view and an action id to
 * LiteAccountProxy. Pages shown in the frame report their tag through onPageChanged, which stores
 * currentPage and toggles the title, spacer and frame layout. The keyboard listener reads
 * currentPage and the landscape state to resize the root view and broadcast whether the player
 * area is covered. All the static start overloads end in startWithExtras.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyConfig;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.utils.CaptchaVerifier;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.baseui.R;

import account.lite.LiteAccountProxy;
import passport.ui.common.util.DialogUtils;
import passport.ui.common.util.KeyboardListenerUtils;
import app.zalvofen.ZalvofenLoginHelper;
import app.smslogin.SmsLoginFragment;
import app.smslogin.SmsVerifyFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;
import org.velreren.video.module.event.passport.UserTracker;

public class LiteAccountActivity extends PBActivity {
    /**
     * Compared with getPackageName() in isPadPackage; the value is built by replacing each '|'
     * with '.'.
     */
    public static final String PAD_PACKAGE_NAME = "com|qiyi|video|pad".replace('|', '.');
    /**
     * Set from the key_landscape extra in initFromIntent and false until then. isLandscape also
     * ORs in isPadPackage, but needsSecurityCheck returns only this field.
     */
    private boolean landscape = false;
    private UserTracker userTracker;
    private int statusBarHeight;
    private View loadingView;
    private View titleView;
    private View emptyView;
    private View frameView;
    private ThirdPartyConfig thirdPartyApi;
    private ThirdPartyLogin thirdPartyHandler;
    /**
     * Last tag passed to onPageChanged. It is null before the first page, and every tag check
     * compares a literal with equals, so null matches no page group.
     */
    private String currentPage;
    /**
     * Returned by addKeyboardListener in initLayoutListener and handed back to
     * removeKeyboardListener in onDestroy.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Holds the raw isCovered value from onKeyboardStateChanged. It is set even in landscape and
     * is not the computed realCovered result.
     */
    protected boolean playerCovered;

    /**
     * This override and the other startCode overrides below run the superclass routing first and
     * then close this activity, which also sends the finish broadcast.
     */
    @Override
    public void startCode2(boolean isLoaded, boolean delayKb, Bundle bundle) {
        super.startCode2(isLoaded, delayKb, bundle);
        finish();
    }

    @Override
    public void startCode61(boolean isLoaded, boolean delayKb, Bundle bundle) {
        super.startCode61(isLoaded, delayKb, bundle);
        finish();
    }

    @Override
    public void startCodeMinus2(boolean isLoaded, boolean delayKb, Bundle bundle) {
        super.startCodeMinus2(isLoaded, delayKb, bundle);
        finish();
    }

    @Override
    public void startCode26(boolean isLoaded, boolean delayKb, Bundle bundle) {
        super.startCode26(isLoaded, delayKb, bundle);
        finish();
    }

    @Override
    public void startCode36(Context context, int loginType, boolean isLoaded, Bundle bundle) {
        super.startCode36(context, loginType, isLoaded, bundle);
        finish();
    }

    @Override
    public void startCode41(boolean isLoaded, boolean delayKb, Bundle bundle) {
        super.startCode41(isLoaded, delayKb, bundle);
        finish();
    }

    @Override
    public void startCode44(boolean isLoaded, boolean delayKb, Bundle bundle) {
        super.startCode44(isLoaded, delayKb, bundle);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent("IPassportAction.BroadCast.LITE_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void showVerifySmsCodePage(boolean isLoaded, boolean delayKb, Bundle bundle) {
        dismissLoadingDialog();
        SmsVerifyFragment.start(this, "LiteSmsVerifyUI", bundle);
    }

    @Override
    public boolean needsSecurityCheck() {
        return landscape;
    }

    private void initLayoutListener() {
        // The listener closes over this activity's fields. It reads currentPage and isLandscape()
        // on every callback, so page changes take effect without re-registering.
        globalLayoutListener = KeyboardListenerUtils.addKeyboardListener(this, new KeyboardListenerUtils.KeyboardListener() {
            // Starts false, so an initial notifyCoverPlayer(false) sends no broadcast.
            private boolean currentState; // 状态记忆，重复的属性进行过滤，减少后面的重复操作
            private final int ACTIONBAR_HEIGHT = StringUtils2.dpToPxDefault(115.0F);
            private int coveredHeightJudgment = StringUtils2.dpToPxDefault(365.0F) - ACTIONBAR_HEIGHT; //在大于等于这个范围的时候需要进行遮挡判断
            // Screen height minus the height of a 16:9 area spanning the full width. For a
            // 1080x2340 screen, 1080*9/16 is 607 under integer division, giving 1733 px. At
            // density 3, coveredHeightJudgment is 750 px, so the player counts as covered once the
            // keyboard is taller than 983 px.
            private int screenHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().widthPixels * 9 / 16;

            // 遮挡状态变化时发送广播
            private void notifyCoverPlayer(boolean isCovered) {
                // Broadcasts only on a change of state, so repeated keyboard callbacks with the
                // same result send nothing.
                if (currentState != isCovered) {
                    currentState = isCovered;
                    Intent intent = new Intent("IPassportAction.BroadCast.LITE_COVER_PLAYER");
                    intent.putExtra("isCoverPlayer", currentState);
                    LocalBroadcastManager.getInstance(LiteAccountActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onKeyboardStateChanged(boolean isCovered) {
                playerCovered = isCovered;
                //横屏场景下不在动态设置anchor
                if (isLandscape()) {
                    PassportLog.log("LiteAccountActivity--->", "now is landspace ,so return");
                    return;
                }
                // In portrait the spacer is resized first, which also fires onCoverChanged, before
                // the real overlap is computed.
                updateEmptyViewHeight(isCovered);
                boolean realCovered = false; //是否真的遮挡住了
                // When the keyboard hides, covered is reported as false without measuring
                // anything.
                if (isCovered) {
                    int softKeyboardHeight = KeyboardListenerUtils.getKeyboardHeight(LiteAccountActivity.this);
                    //含有ActionBar的布局在键盘弹出时已经盖住了显示区域或者键盘区域，就需要进行遮挡处理
                    realCovered = (coveredHeightJudgment + softKeyboardHeight > screenHeight);
                    notifyCoverPlayer(realCovered);
                } else {
                    notifyCoverPlayer(false);
                }
            }

            @Override
            public void onKeyboardHeightChanged(int softkeyboardHeight) {
                if (isLandscape()) { //在横屏的情况下,打开软键盘直接处理遮挡,此监听多次触发,做下过滤处理
                    // In landscape an open keyboard always counts as covering the player; the
                    // currentState filter absorbs the repeated calls.
                    notifyCoverPlayer(true);
                    return;
                }
                boolean realCovered = (coveredHeightJudgment + softkeyboardHeight > screenHeight);
                notifyCoverPlayer(realCovered);
            }

            @Override
            public void onGlobalLayout(boolean isVisible, Rect rect, View activityRootView) {
                if (isLandscape()) { //横屏的情况下直接返回
                    return;
                }
                //现在认为：在可见的情况下，整个布局 = 显示区域 + 键盘区域
                int windowBottomHeight = rect.bottom;
                if (isVisible) {
                    if ("LiteSmsLoginUI".equals(currentPage) || "LiteEmailPwdLoginUI".equals(currentPage) || "LitePhonePwdLoginUI".equals(currentPage)) {
                        windowBottomHeight = windowBottomHeight + ACTIONBAR_HEIGHT;
                    }
                }
                //处理华为底部导航栏遮挡控件事件,底部导航栏弹出的时候隐藏，不弹出重新展示
                if (StringUtils2.isEmui()) {
                    int popupHeight = KeyboardListenerUtils.getStatusBarOffset(LiteAccountActivity.this);
                    if (rect.top > popupHeight) {
                        PassportLog.log("LiteAccountActivity--->", "onGlobalLayout:" + "is huawei pop");
                        windowBottomHeight = LiteAccountActivity.this.getWindow().getDecorView().getHeight();
                        PassportLog.log("LiteAccountActivity--->", "onGlobalLayout:" + "hei:" + windowBottomHeight);
                    }
                }
                ViewGroup.LayoutParams p = activityRootView.getLayoutParams();
                p.height = windowBottomHeight;
                // Changing LayoutParams alone does not re-measure; requestLayout applies the new
                // height.
                activityRootView.requestLayout();
            }
        });
    }

    /**
     * Collapses the spacer to 0 while covered and restores 16dp otherwise. If the layout has no
     * spacer, it returns before onCoverChanged, so that hook is skipped.
     */
    private void updateEmptyViewHeight(boolean isCovered) {
        int emptySpaceHeight = StringUtils2.dpToPxDefault(16.0F);
        if (emptyView == null) {
            return;
        }
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        if (isCovered) {
            params.height = 0;
            onCoverChanged(true);
        } else {
            params.height = emptySpaceHeight;
            onCoverChanged(false);
        }
        emptyView.setLayoutParams(params);
    }

    /**
     * Empty here. Only updateEmptyViewHeight calls it, with the new cover state.
     */
    public void onCoverChanged(boolean b) {

    }

    private void initStatusBarHeight() {
        statusBarHeight = DialogUtils.calculateStatusBarHeight(LiteAccountActivity.this);
    }

    /**
     * Runs after the theme is chosen in initFromIntent. The title text is replaced only when the
     * extra is non-empty, so otherwise the layout's own title stays. Views looked up here may be
     * null if a layout lacks them, which is why later methods null-check them.
     */
    private void initContentView() {
        setContentView(isLandscape() ? R.layout.psdk_lite_land : R.layout.psdk_lite);
        TextView tvTitle = findViewById(R.id.tv_title);
        String title = StringUtils2.getStringExtraSafe(getIntent(), "title");
        if (!StringUtils2.isEmpty(title)) {
            tvTitle.setText(title);
        }

        ImageView ivClose = findViewById(R.id.iv_close);
        if (ivClose != null) {
            // The close button sends the click and cancel pingbacks, hides the keyboard and exits
            // any loading dialog before finishing.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PingbackSender.sendClick("psprt_close", LiteAccountActivity.this.getPageTag());
                    DialogUtils.hideSoftInput(LiteAccountActivity.this);
                    LoginPingback.reportLoginCancel(LiteAccountActivity.this.getPageTag());
                    if (LiteAccountActivity.this.getLoadingDialog() != null) {
                        LiteAccountActivity.this.getLoadingDialog().onExit();
                    }
                    LiteAccountActivity.this.finish();
                }
            });
        }
        titleView = findViewById(R.id.psdk_common_title_include);
        emptyView = findViewById(R.id.psdk_lite_empty_view);
        frameView = findViewById(R.id.psdk_frame_view);
        loadingView = findViewById(R.id.pr_on_loading);

        if (isLandscape()) {
            applyFrameLayout(frameView);
        } else {
            DialogUtils.applyPortraitLayout(frameView);
        }
    }

    private void applyFrameLayout(View frameView) {
        DialogUtils.applyLandscapeLayout(frameView);
    }

    /**
     * The order matters: landscape must be read first because needsSecurityCheck and isLandscape
     * depend on it. setTheme has to run before setContentView inflates the layout. The proxy
     * receives frameView only after initContentView has looked it up.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        landscape = StringUtils2.getBooleanExtraOr(intent, "key_landscape", false);
        // Starts from the actionid extra, defaulting to 1, and parseActionId may override it from
        // reg_key.
        int actionid = parseActionId(intent, StringUtils2.getIntExtraOr(intent, "actionid", 1));
        boolean clearCallback = intent.getBooleanExtra("CLEAR_CALLBACK", true);
        // The stored login callback is cleared unless the action is 17 or the caller passed
        // CLEAR_CALLBACK false; the extra defaults to true.
        if (actionid != 17 && clearCallback) {
            PassportLog.log("LiteAccountActivity--->", "clear login success callback");
            UserSession.getInstance().setLoginHelper((LoginCallbackAdapter) null);//清除之前残留的
        }
        if (needsSecurityCheck()) {
            StringUtils2.showPrimaryDialog(this);
            //横屏适配，这里修改下主题
            setTheme(R.style.psdk_lite_fullscreen);
            Window window = getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else {
            StringUtils2.showSecondaryDialog(this);
        }
        initStatusBarHeight();
        applyDimWindow();
        initContentView();
        initLayoutListener();
        LiteAccountProxy.getInstance().onViewClicked(this, frameView, actionid);
        if (!needsSecurityCheck()) {
            PassportUtils.register(this);
            AppContext.getRouter().getLifecycle().onActivityCreate(this);
        }
    }

    /**
     * Hides the loading view, just as dismissLoginLoading does.
     */
    public void initPassportConfig() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds FLAG_DIM_BEHIND with a 0.2 dim amount so the screen behind the dialog window is
     * darkened.
     */
    private void applyDimWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.2f;
            window.setAttributes(params);
        }
    }

    /**
     * The mobile/QR/re-SNS tags are also in isSmsOrPwdLoginPage, but the first branch catches them
     * and hides the spacer. The second branch therefore only handles the SMS, email-password and
     * phone-password pages, which show the spacer. Every other page gets a transparent frame with
     * no title, and in landscape edit-info pages also get a fixed 325dp frame height.
     */
    public void onPageChanged(String pageUiStringTag) {
        this.currentPage = pageUiStringTag;
        if (isMobileLoginPage(pageUiStringTag)) {
            if (isLandscape()) {
                DialogUtils.applyLandscapeLayout(frameView);
            } else {
                DialogUtils.applyPortraitLayout(frameView);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else if (isSmsOrPwdLoginPage(pageUiStringTag)) {
            if (isLandscape()) {
                DialogUtils.applyLandscapeLayout(frameView);
            } else {
                DialogUtils.applyPortraitLayout(frameView);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (frameView != null) {
                frameView.setBackgroundColor(Color.TRANSPARENT);
                if (isLandscape() && isEditInfoPage(pageUiStringTag)) {
                    ViewGroup.LayoutParams params = frameView.getLayoutParams();
                    params.height = StringUtils2.dpToPxDefault(325.0F);
                    frameView.setLayoutParams(params);
                    DialogUtils.applyLandscapeLayout(frameView);
                }
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when exactly one of the old and new tags is an SMS or password login page. For example,
     * LiteSmsLoginUI to LiteGenderUI gives true, while LiteSmsLoginUI to LiteEmailPwdLoginUI gives
     * false. A null currentPage counts as a non-login page.
     */
    public boolean isPageTypeChanged(String pageUiStringTag) {
        boolean newCurrentPage = isSmsOrPwdLoginPage(pageUiStringTag);
        boolean currentIsLoginPage = isSmsOrPwdLoginPage(currentPage);
        if ((currentIsLoginPage && !newCurrentPage) || (!currentIsLoginPage && newCurrentPage)) {
            return true;
        }
        return false;
    }

    private boolean isEditInfoPage(String pageUiStringTag) {
        return "LiteEditInfoUINew".equals(pageUiStringTag)
                || "LiteSingeAvatarUI".equals(pageUiStringTag)
                || "LiteSingleNicknameUI".equals(pageUiStringTag)
                || "LiteInfoDefaultUI".equals(pageUiStringTag)
                || "LiteGenderUI".equals(pageUiStringTag)
                || "LiteBirthUI".equals(pageUiStringTag);
    }

    private boolean isMobileLoginPage(String currentPage) {
        return "LiteReSnsLoginUI".equals(currentPage) || "LoginByQRCodeUI".equals(currentPage) || "LiteMobileLoginUI".equals(currentPage);
    }

    private boolean isSmsOrPwdLoginPage(String pageUiStringTag) {
        return "LiteSmsLoginUI".equals(pageUiStringTag) || "LiteMobileLoginUI".equals(pageUiStringTag)
                || "LiteEmailPwdLoginUI".equals(pageUiStringTag) || "LiteReSnsLoginUI".equals(pageUiStringTag)
                || "LoginByQRCodeUI".equals(pageUiStringTag) || "LitePhonePwdLoginUI".equals(pageUiStringTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptchaVerifier.initVerifyOnCreate(this);
        PassportLog.log("LiteAccountActivity--->", "onCreate");
        UserSession.getInstance().setNewUser(false);
        //选择登录方式的流程之前需要先判断是否可以互通
        ZalvofenLoginHelper.tryZalvofenLogin(this, new ZalvofenActivity.ResultCallback() {
            @Override
            public void onResult(boolean skipLite) {
                if (!skipLite) {
                    initFromIntent();
                }
            }
        });

        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo oldUserInfo, UserInfo newUserInfo) {

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userTracker != null) {
            userTracker.stopTracking();
        }
        UserSession.getInstance().setPwdLogin(false);
        UserSession.getInstance().setUuid("");
        UserSession.getInstance().setPassportId("");
        UserSession.getInstance().setAccountVerified(false);
        UserSession.getInstance().setPendingSwitch(false);
        PassportUtils.unregister(this);
        AppContext.getRouter().getLifecycle().onActivityDestroy(this);
        LiteAccountProxy.getInstance().onLiteResume(this);
        KeyboardListenerUtils.removeKeyboardListener(LiteAccountActivity.this, globalLayoutListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (getLoadingDialog() != null) {
            getLoadingDialog().onBackKeyClicked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void openLiteAccountAndFinish() {
        dismissLoadingDialog();
        SmsLoginFragment.launch(this);
    }

    @Override
    public void openLiteAccount(Bundle bundle) {
        SmsLoginFragment.launchWithArgs(this, bundle);
    }

    @Override
    public void dispatchAction(int actionId, boolean isLoaded, boolean delayKb, Bundle bundle) {
        switch (actionId) {
            case 6001:
                LiteAccountProxy.getInstance().onLitePause(this);
                break;
            default:
                super.dispatchAction(actionId, isLoaded, delayKb, bundle);
                break;
        }
    }

    @Override
    public void routeCode16(int action, boolean fromSmsLogin, boolean useSecurity, Bundle bundle) {
        LiteAccountProxy.getInstance().restoreState(this, bundle);
    }

    /**
     * A pad package is always laid out as landscape, whatever the key_landscape extra says.
     */
    public boolean isLandscape() {
        return landscape || isPadPackage();
    }

    /** The SMS page binds a phone that the login flow asked for, rather than logging in. */
    public boolean isBindPhoneMode() {
        return LoginManager.getInstance().isNeedVerifyPhone();
    }

    public boolean isPlayerCovered() {
        return playerCovered;
    }

    public boolean isPadPackage() {
        String pkgName = getPackageName();
        return PAD_PACKAGE_NAME.equals(pkgName);
    }

    /**
     * Returns the frame view, which is null until initContentView has run.
     */
    public View canShowDialog() {
        return frameView;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static void start(Context context, int actionid) {
        // Delegates to the three-argument overload with a null bundle.
        start(context, actionid, null);
    }

    public static void start(Context context, int actionid, Bundle bundle) {
        // Launches in portrait with an empty title, CLEAR_CALLBACK true and key_skip_iqiyi_auth
        // false.
        startWithExtras(context, false, "", actionid, "", "", "", true, false);
    }

    public static void start(Context context, String title, int actionid, boolean clearLoginUserData) {
        // Portrait launch with empty rpage, block and rseat. clearLoginUserData becomes the
        // CLEAR_CALLBACK extra.
        start(context, false, title, actionid, "", "", "", clearLoginUserData);
    }

    public static void start(Context context, boolean landscape, String title, int loginType, String rpage, String block, String rseat, boolean clearCallback) {
        startWithExtras(context, landscape, title, loginType, rpage, block, rseat, clearCallback, false);
    }

    /**
     * Every start overload ends here. A null context falls back to the application context.
     * Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context. The title
     * is added only when non-empty.
     */
    public static void startWithExtras(Context context, boolean landscape, String title, int loginType, String rpage, String block, String rseat, boolean clearCallback, boolean skipIqiyiAuth) {
        Intent intent = new Intent();
        intent.putExtra("rpage", rpage);
        intent.putExtra("block", block);
        intent.putExtra("rseat", rseat);
        intent.putExtra("key_landscape", landscape);
        intent.putExtra("CLEAR_CALLBACK", clearCallback);
        intent.putExtra("key_skip_iqiyi_auth", skipIqiyiAuth);
        context = context != null ? context : AppContext.getContext();
        intent.setClassName(context, "org.velreren.android.video.ui.account.lite.LiteAccountActivity");
        intent.putExtra("actionid", loginType);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reads reg_key as JSON and takes biz_params.biz_sub_id. For example,
     * {"biz_params":{"biz_sub_id":"501"}} yields 32. An empty reg_key returns the default
     * unchanged, and malformed JSON is reported and the default kept.
     */
    private int parseActionId(Intent intent, int defaultaction) {
        String regKey = StringUtils2.getStringExtraSafe(intent, "reg_key");
        if (StringUtils2.isEmpty(regKey)) {
            return defaultaction;
        }
        PassportLog.log("LiteAccountActivity--->", "regKey is : " + regKey);
        try {
            JSONObject regJson = new JSONObject(regKey);
            JSONObject paramJson = JsonUtils.readObject(regJson, "biz_params");
            String bizSubId = JsonUtils.readString(paramJson, "biz_sub_id");
            if (!StringUtils2.isEmpty(bizSubId)) {
                defaultaction = mapBizSubId(bizSubId, defaultaction);
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        return defaultaction;
    }

    private int mapBizSubId(String bizSubId, int defaultAction) {
        // Only ids "500" to "505" remap the action; any other id keeps the incoming default.
        switch (bizSubId) {
            case "500":
            {
                defaultAction = 54;
                break;
            }
            case "501":
            {
                defaultAction = 32;
                break;
            }
            case "502":
            {
                defaultAction = 1;
                break;
            }
            case "503":
            {
                defaultAction = 10;
                break;
            }
            case "504":
            {
                defaultAction = 56;
                break;
            }
            case "505":
            {
                defaultAction = 24;
                break;
            }
        }
        PassportLog.log("LiteAccountActivity--->", "handleLiteBizSubId : " + defaultAction);
        return defaultAction;
    }

    public ThirdPartyConfig getThirdPartyApi() {
        // Created lazily on first call and cached for the activity's lifetime.
        if (thirdPartyApi == null) {
            thirdPartyApi = LiteAccountProxy.getInstance().getLiteConfig(this);
        }
        return thirdPartyApi;
    }

    public ThirdPartyLogin getThirdPartyHandler() {
        // Builds through getThirdPartyApi, so the config is created first if needed; the result is
        // cached.
        if (thirdPartyHandler == null) {
            thirdPartyHandler = LiteAccountProxy.getInstance().createThirdPartyLogin(getThirdPartyApi());
        }
        return thirdPartyHandler;
    }

    public void unregisterLite() {
        // Forwards this activity to the proxy's onLiteStart.
        LiteAccountProxy.getInstance().onLiteStart(this);
    }

    /**
     * Shows the loading view if the layout has one; dismissLoginLoading hides it again.
     */
    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoginLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
