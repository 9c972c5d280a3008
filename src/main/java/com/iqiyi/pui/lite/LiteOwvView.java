/*
 * Horizontally paged strip of alternative login icons (third-party SDKs and one partner app) with
 * dot indicators under it. setupLogin stores the host fragment, the third-party login helper and
 * the pingback page, then refreshLoginTypes builds loginTypes from the stored config or the
 * defaults, removes the host page's own method, splits the list into pages of five in pageItems,
 * builds one dot per page and refreshes the adapter. The adapter reports a tapped icon to
 * onItemSelected, which checks for rapid clicks and the protocol flag, sends a pingback and runs
 * one handler; any unknown style is taken as a partner-app package name. The view must be inflated
 * with a LiteAccountActivity context, because initView casts the context to it.
 */
package com.iqiyi.pui.lite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.iqiyi.passportsdk.zalvofen.core.CallerInfo;
import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.interflowclient.callback.AuthAppCallback;
import com.iqiyi.passportsdk.interflowclient.util.AuthAppRegistry;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.lite.pager.AccountPagerAdapter;
import com.iqiyi.passportsdk.bean.LoginSwitchConfig;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import app.smslogin.BaseAccountFragment;
import app.smslogin.SmsLoginFragment;
import passport.ui.common.util.DialogUtils;
import app.login.thirdparty.RequestThrottle;
import app.login.thirdparty.XiaomiLoginHandler;
import psdk.view.OWV;

public class LiteOwvView extends RelativeLayout
        implements AccountPagerAdapter.OnAccountSelectListener {

    /**
     * Ordered icon keys such as "PSDK_WECHAT", or a partner package name. The add methods append
     * to it, and the order here is the order the icons appear in.
     */
    private List<String> loginTypes = new ArrayList<>();
    private LiteAccountActivity activity;
    private AccountPagerAdapter adapter;
    private ViewPager pager;
    /**
     * Page index mapped to that page's keys. The adapter holds the same instance, so it sees new
     * pages after notifyDataSetChanged.
     */
    private SparseArray<List<String>> pageItems;

    /**
     * One indicator view per page, filled by buildDots and restyled by selectDot.
     */
    private List<View> dots;
    private GradientDrawable selectedDrawable;
    private GradientDrawable normalDrawable;

    /**
     * Sizes are converted from dp to pixels once. The selected dot is 7dp wide and the others 3dp;
     * all dots are 3dp high, with 3dp between them.
     */
    private final int cornerRadius = StringUtils2.dpToPxDefault(2.0F);
    private final int selectedDotWidth = StringUtils2.dpToPxDefault(7.0F);
    private final int normalDotWidth = StringUtils2.dpToPxDefault(3.0F);
    private final int dotHeight = StringUtils2.dpToPxDefault(3.0F);
    private final int dotSpacing = StringUtils2.dpToPxDefault(3.0F);
    private String pingbackRpage;
    private BaseAccountFragment loginView;
    private ThirdPartyLogin thirdPartyLogin;

    public LiteOwvView(Context context) {
        this(context, null);
    }

    public LiteOwvView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in initView, so the pager, the adapter and both dot drawables exist
     * before setupLogin is called.
     */
    public LiteOwvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LiteOwvView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setupLogin(BaseAccountFragment loginView, ThirdPartyLogin thirdPartyLogin, String pingbackRpage) {
        // Passes loginType 0, which matches no case in refreshLoginTypes, so no method is removed.
        setupLogin(loginView, thirdPartyLogin, 0, pingbackRpage);
    }

    /**
     * This must run before any icon is tapped: the handlers read loginView, thirdPartyLogin and
     * pingbackRpage, and the pages and dots are built only here.
     */
    public void setupLogin(BaseAccountFragment loginView, ThirdPartyLogin thirdPartyLogin, int loginType, String pingbackRpage) {
        this.thirdPartyLogin = thirdPartyLogin;
        this.loginView = loginView;
        this.pingbackRpage = pingbackRpage;
        refreshLoginTypes(loginType);
        new OWV(activity);
    }

    private void initView(Context context) {
        // A ClassCastException is thrown if the view is inflated from any other context type.
        activity = (LiteAccountActivity) context;

        pager = new ViewPager(context);
        pageItems = new SparseArray<>();
        // The adapter gets pageItems while it is still empty, and this view as its select
        // listener.
        adapter = new AccountPagerAdapter(activity, pageItems, this);
        pager.setAdapter(adapter);

        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(pager, pagerParams);
        dots = new ArrayList<>();

        initSelectedDrawable();
        initNormalDrawable();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the page the user swiped to.
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 构建小圆点
     */
    private void buildDots(Context context) {
        // The dot row is a new LinearLayout aligned to the bottom centre; its dots get sizes and
        // backgrounds only when selectDot(0) runs at the end.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams dpLl = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dpLl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dpLl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayout.setLayoutParams(dpLl);

        LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One dot per page: for example, 7 icons make 2 pages and so 2 dots.
        for (int i = 0; i < pageItems.size(); i++) {
            View v = new View(context);
            dots.add(v);
            linearLayout.addView(v, vLp);
        }
        addView(linearLayout);
        selectDot(0);
    }

    /**
     * 选中的小圆点的LayoutParams
     */
    private LinearLayout.LayoutParams selectedDotParams(int position) {
        // The first dot gets no left margin, so spacing appears only between dots. With 3 dots and
        // position 1 selected, the widths are 3/7/3 dp and the left margins are 0/3/3 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(selectedDotWidth, dotHeight);
        if (position != 0) {
            layoutParams.leftMargin = dotSpacing;
        }
        return layoutParams;
    }

    /**
     * 正常情况下小圆点的LayoutParams
     */
    private LinearLayout.LayoutParams normalDotParams(int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(normalDotWidth, dotHeight);
        if (position != 0) {
            layoutParams.leftMargin = dotSpacing;
        }
        return layoutParams;
    }

    /**
     * 更新小圆点的显示
     *
     * @param position ViewPager的position
     */
    private void selectDot(int position) {
        int dpNum = dots.size();
        // No dots means the pages have not been built yet.
        if (dpNum == 0) {
            PassportLog.log(TAG, "point view is null ,so return");
            return;
        }
        // A single page needs no indicator; INVISIBLE still keeps the row's space.
        if (dpNum == 1) {
            dots.get(0).setVisibility(View.INVISIBLE);
            PassportLog.log(TAG, "point view size is 1  ,so invisible");
            return;
        }
        // Every dot is reset on each call, so the previously selected dot shrinks back. All
        // selected dots share one drawable instance, and all normal dots share the other.
        for (int i = 0; i < dpNum; i++) {
            View dp = dots.get(i);
            if (position == i) {
                dp.setLayoutParams(selectedDotParams(i));
                setDotBackground(dp, getSelectedDrawable());
            } else {
                dp.setLayoutParams(normalDotParams(i));
                setDotBackground(dp, getNormalDrawable());
            }
        }
    }

    /**************************************************************************************
     *********************************     Login binding part     *************************************
     **************************************************************************************/

    @Override
    public void onItemSelected(String style) {
        // The rapid-click guard runs first, so a double tap is dropped before any bubble, pingback
        // or navigation.
        if (RequestThrottle.isRapidClick()) {
            LogBuffer.log(TAG, "click so fast, so return");
            return;
        }
        // The session's pending-switch flag is the protocol checkbox state (MobileLoginUI writes
        // it). When it is unset, a bubble is anchored on getCheckboxView, which may be null for
        // some host fragments.
        if (!UserSession.getInstance().hasPendingSwitch()) {
            LogBuffer.log(TAG, "not click the protocol, so return");
            ToastUtils2.showBubble(activity, getCheckboxView(), com.iqiyi.psdk.baseui.R.string.psdk_not_select_protocol_info);
            return;
        }
        PassportPrefs.setReSnsLoginType("");
        // A generic icon-click pingback is sent for every accepted tap; some handlers also send
        // their own.
        PingbackSender.sendClick("pssdkhf-tpicon", "Passport", pingbackRpage);
        switch (style) {
            case "PSDK_WECHAT":
                wechatLogin();
                break;
            case "PSDK_QQ":
                qqLogin();
                break;
            case "PSDK_SINA":
                sinaLogin();
                break;
            case "PSDK_BAIDU":
                baiduLogin();
                break;
            case "PSDK_EMAIL":
                emailLogin();
                break;
            case "PSDK_PHONE_PWD":
                phonePwdLogin();
                break;
            case "PSDK_QR":
                qrLogin();
                break;
            case "PSDK_XIAOMI":
                xiaomiLogin();
                break;
            case "PSDK_APPLE":
                appleLogin();
                break;
            default:
                // Any other style is a package name added by addAuthApps.
                checkAuthApp(style);
                break;
        }
    }

    private void appleLogin() {
        // Without an available network only a toast is shown and the page stays open.
        if (PsdkNetUtils.getAvailableNetWorkInfo((Context) activity) == null) {
            ToastUtils2.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
        } else {
            PingbackSender.sendClick("pssdkhf-otapp", "Passport", pingbackRpage);
            // The jump opens a separate page, so this activity is finished and login continues
            // there.
            DialogUtils.jumpToPage(activity, 52);
            activity.finish();
            UserSession.getInstance().setLoginType(0);
        }
    }

    public void wechatLogin() {
        // thirdPartyLogin is the helper passed to setupLogin; the login type is reset after the
        // SDK call starts.
        thirdPartyLogin.doWeixinLogin(activity);
        UserSession.getInstance().setLoginType(0);
    }

    public void qqLogin() {
        thirdPartyLogin.doQQLogin(activity);
        UserSession.getInstance().setLoginType(0);
    }

    private void baiduLogin() {
        DialogUtils.jumpToPage(activity, 6);
        activity.finish();
        UserSession.getInstance().setLoginType(0);
    }

    private void xiaomiLogin() {
        if (PsdkNetUtils.getAvailableNetWorkInfo((Context) activity) == null) {
            ToastUtils2.showToastRes(activity, R.string.psdk_toast_account_vip_net_failure);
        } else {
            PingbackSender.sendClick("pssdkhf-otxm", "Passport", pingbackRpage);
            new XiaomiLoginHandler(activity).startLogin();
            UserSession.getInstance().setLoginType(0);
        }
    }

    public void sinaLogin() {
        // The web flow jumps to another page and finishes this activity. Otherwise the SDK login
        // runs from this activity, which stays open.
        if (PsdkNetUtils.useSinaWebLogin(activity)) {
            DialogUtils.jumpToPage(activity, 39);
            activity.finish();
            UserSession.getInstance().setLoginType(0);
        } else {
            thirdPartyLogin.doSinaLogin((Context) activity);
            UserSession.getInstance().setLoginType(0);
        }
    }

    private void emailLogin() {
        // The email page is started first, then the host fragment is dismissed, so the two
        // fragments swap.
        EmailPwdLoginUI.start(activity);
        loginView.dismiss();
        UserSession.getInstance().setLoginType(0);
    }

    private void qrLogin() {
        DialogUtils.jumpToPage(activity, 11);
        loginView.dismiss();
        UserSession.getInstance().setLoginType(0);
    }

    private void phonePwdLogin() {
        // Works like emailLogin: the phone-password page replaces the host fragment.
        PwdLoginUI.launch(activity);
        loginView.dismiss();
        UserSession.getInstance().setLoginType(0);
    }

    private void checkAuthApp(String packageName) {
        // The login type is reset before the check, even when nothing follows.
        UserSession.getInstance().setLoginType(0);
        // A package that is empty or not in the caller map causes no navigation at all.
        if (!StringUtils2.isEmpty(packageName) && AuthAppRegistry.getCallerMap().containsKey(packageName)) {
            InterflowSdk.bindForUserInfo(new AuthAppCallback() {
                @Override
                public void onGetUserInfo(Bundle bundle) {
                    // The auth page is shown only for a logged-in caller whose silentAuthPkg is
                    // set and differs from the stored type-2 pref. Every other outcome, including
                    // onFail, opens zalvofen without it.
                    boolean isLogin = bundle.getBoolean("KEY_INFO_ISLOGIN");
                    if (isLogin) {
                        CallerInfo callerInfo = AuthAppRegistry.getCallerMap().get(packageName);
                        String silentPkg = PassportPrefs.getPackageRecord(2);
                        if (callerInfo == null || StringUtils2.isEmpty(callerInfo.silentAuthPkg) || StringUtils2.isEqualNullable(silentPkg, callerInfo.silentAuthPkg)) {
                            jumpToZalvofen(false);
                        } else {
                            jumpToZalvofen(true);
                        }
                    } else
                        jumpToZalvofen(false);
                }

                @Override
                public void onFail() {
                    jumpToZalvofen(false);
                }
            });
        }
    }

    private void loadLoginTypeConfig() {
        // The config is a JSON array of type names. For example, ["qq","wechat"] adds "PSDK_QQ"
        // and then "PSDK_WECHAT" if each one is available, keeping the config's order.
        String interfaces = PassportPrefs.getThirdLoginMsg();
        if (StringUtils2.isEmpty(interfaces)) {
            addDefaultLoginTypes();
        } else {
            try {
                JSONArray logins = new JSONArray(interfaces);
                for (int i = 0; i < logins.length(); i++) {
                    String loginType = logins.getString(i);
                    addLoginType(loginType);
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
                addDefaultLoginTypes();
            }
        }
    }

    /**
     * Each add method checks availability itself, so a configured type can still add nothing.
     * Unknown names and empty entries are skipped.
     */
    private void addLoginType(String loginType) {
        if (StringUtils2.isEmpty(loginType)) {
            return;
        }
        switch (loginType) {
            case "iqiyi":
                // The name "iqiyi" maps to the partner-app entry, not to a fixed style key.
                addAuthApps();
                break;
            case "wechat":
                addWechatLogin();
                break;
            case "qq":
                addQqLogin();
                break;
            case "weibo":
                addSinaLogin();
                break;
            case "baidu":
                addBaiduLogin();
                break;
            case "xiaomi":
                addXiaomiLogin();
                break;
            default:
                break;
        }
    }

    private void initNormalDrawable() {
        // The same color is used at both ends, so the gradient is flat; only the rounded corners
        // differ from a plain fill.
        normalDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{0xffd8d8d8, 0xffd8d8d8});
        // 线性渐变
        normalDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        normalDrawable.setCornerRadius(cornerRadius);
    }

    private GradientDrawable getNormalDrawable() {
        return normalDrawable;
    }

    private void initSelectedDrawable() {
        LightColors colors = ThemeManager.getInstance().getColors();
        // A theme color is used when its string is not empty; otherwise the fixed fallback is
        // used. The start and end are chosen separately.
        int gradientStartColor = !StringUtils2.isEmpty(colors.successColor) ? StringUtils2.parseColorOrZero(colors.successColor) : 0xff00cc36;
        int gradientEndColor = !StringUtils2.isEmpty(colors.successGradientEndColor) ? StringUtils2.parseColorOrZero(colors.successGradientEndColor) : 0xff16e09d;
        selectedDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{gradientStartColor, gradientEndColor});
        // 线性渐变
        selectedDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        selectedDrawable.setCornerRadius(cornerRadius);
    }

    private GradientDrawable getSelectedDrawable() {
        return selectedDrawable;
    }

    private void refreshLoginTypes(int type) {
        loadLoginTypeConfig();
        // Codes 1–4 remove the host page's own method. Any other code keeps every type.
        switch (type) {
            case 1:
                loginTypes.remove("PSDK_WECHAT");
                break;
            case 2:
                loginTypes.remove("PSDK_QQ");
                break;
            case 3:
                loginTypes.remove("PSDK_EMAIL");
                break;
            case 4:
                loginTypes.remove("PSDK_SINA");
                break;
            default:
                break;
        }
        // 每页展示5个Icon
        int size = loginTypes.size();
        // Up to five types become a single page that holds the loginTypes list itself, not a copy.
        // An empty list still makes one empty page, whose single dot selectDot hides.
        if (size <= 5) {
            pageItems.append(0, loginTypes);
        } else {
            // Full pages take five entries each, and the last page takes the remainder. For
            // example, 12 types give pages [0,5), [5,10) and [10,12); 10 types give exactly two
            // full pages, because the loop stops at i=2.
            for (int i = 0; i * 5 < size; i++) {
                if (size >= (i + 1) * 5) {
                    List<String> items = new ArrayList<>(5);
                    items.addAll(loginTypes.subList(i * 5, (i + 1) * 5));
                    pageItems.put(i, items);
                } else {
                    List<String> items = new ArrayList<>(size % 5);
                    items.addAll(loginTypes.subList(i * 5, size));
                    pageItems.put(i, items);
                }
            }
        }
        // The dots are built after the pages exist, because buildDots counts pageItems.
        buildDots(activity);
        adapter.notifyDataSetChanged();
    }

    private static final String TAG = "LiteOwvView-->";

    /**
     * Carries the current pingback rpage, block and rseat into ZalvofenActivity, then closes this
     * activity.
     */
    private void jumpToZalvofen(boolean jumpByAuth) {
        Bundle bundle = new Bundle();
        LoginManager loginManager = LoginManager.getInstance();
        bundle.putString("rpage", loginManager.getRpage());
        bundle.putString("block", loginManager.getBlock());
        bundle.putString("rseat", loginManager.getRseat());
        bundle.putBoolean("key_landscape", activity.needsSecurityCheck());
        // This flag is true only for the auth-page case chosen in checkAuthApp's callback.
        bundle.putBoolean("KEY_SHOW_AUTH_PAGE", jumpByAuth);
        ZalvofenActivity.startFromBundle(activity, bundle, null);
        activity.finish();
    }

    public View getCheckboxView() {
        // This returns the anchor for the protocol bubble in onItemSelected: the SMS fragment's
        // goToSmsVerify result, the password pages' protocol checkbox, or null for any other host.
        if (loginView instanceof SmsLoginFragment) {
            return ((SmsLoginFragment) loginView).goToSmsVerify();
        } else if (loginView instanceof AbsLiteSuperPwdLoginUI) {
            return ((AbsLiteSuperPwdLoginUI) loginView).getProtocolCheckBox();
        }
        return null;
    }

    /**
     * Only the first registered caller that is installed and supports zalvofen is added, and its
     * package is stored in the session. Nothing is added when zalvofen login is disabled. A
     * concurrent change to the caller map is reported and swallowed; no partner app is then added.
     */
    private void addAuthApps() {
        try {
            for (Map.Entry<String, CallerInfo> entry : AuthAppRegistry.getCallerMap().entrySet()) {
                CallerInfo callerInfo = entry.getValue();
                if (callerInfo != null) {
                    if (AppContext.getInstance().getConfig().isZalvofenLoginEnabled()) {
                        if (InterflowSdk.isPackageInstalled(activity, callerInfo.packageName) &&
                                InterflowSdk.isZalvofenSupported(activity, callerInfo.packageName)) {
                            // The package name itself becomes the icon key, so a tap on it reaches
                            // checkAuthApp through the default case of onItemSelected.
                            loginTypes.add(callerInfo.packageName);
                            UserSession.getInstance().setPackageName(callerInfo.packageName);
                            PassportLog.log(TAG, "Auth app is:" + callerInfo.packageName);
                            break;
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            ErrorReporter.report(e);
        }
    }

    private void addDefaultLoginTypes() {
        // The calls run in icon order: partner app, Xiaomi, WeChat, QQ, Weibo, then Baidu.
        addAuthApps();
        addXiaomiLogin();
        addWechatLogin();
        addQqLogin();
        addSinaLogin();
        addBaiduLogin();
    }

    private void addBaiduLogin() {
        boolean isSDKEnable = AppContext.getInstance().getConfig().isBaiduSdkEnabled();
        boolean isProtocol = AppContext.isBaiduPlatform();
        PassportLog.log(TAG, "checkAddBaidu, isSdkEnable : " + isSDKEnable + "isProtocol : " + isProtocol);
        // Baidu is added only when the SDK is enabled and the app runs on the Baidu platform; both
        // values are logged first.
        if (isSDKEnable && isProtocol)
            loginTypes.add("PSDK_BAIDU");
    }

    private void addQqLogin() {
        if (PassportHelper.isQqLoginAvailable())
            loginTypes.add("PSDK_QQ");
    }

    private void addSinaLogin() {
        if (LoginSwitchConfig.isWeiboWebEnabled())
            loginTypes.add("PSDK_SINA");
    }

    private void addWechatLogin() {
        if (PassportHelper.isWechatLoginAvailable())
            loginTypes.add("PSDK_WECHAT");
    }

    private void addXiaomiLogin() {
        // Xiaomi needs both its SDK flag and a MIUI device.
        if (AppContext.getInstance().getConfig().isXiaomiSdkEnabled() && StringUtils2.isMiui()) {
            loginTypes.add("PSDK_XIAOMI");
        }
    }

    @SuppressWarnings("deprecation")
    private void setDotBackground(View v, Drawable drawable) {
        // View.setBackground exists only from API 16; older devices use the deprecated setter
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

}
