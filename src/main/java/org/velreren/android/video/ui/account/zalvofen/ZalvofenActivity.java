/*
 * Runs a login that borrows the account of the main app. It asks that app through InterflowSdk for
 * its user info, then does one of two things: it logs in with a token that the bound service
 * returns, or it opens the main app's login screen and waits for a token to come back through
 * onNewIntent. When KEY_SHOW_AUTH_PAGE is true, a dimmed dialog shows the account and a button
 * starts one of these paths; when it is false, the same choice runs at once and failed logins
 * close the activity. Tokens go to loginWithToken, which broadcasts and finishes on success, while
 * a return without a token leads to goToOtherLogin. The static start, launch and silentLogin
 * methods build the intent and attach an optional caller callback to UserSession.
 */
package org.velreren.android.video.ui.account.zalvofen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.zalvofen.api.ZalvofenLoginHelper;
import com.iqiyi.passportsdk.zalvofen.core.CallerInfo;
import com.iqiyi.passportsdk.zalvofen.core.ZalvofenObj;
import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.interflowclient.callback.AuthAppCallback;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.interflowclient.util.AuthAppRegistry;
import com.iqiyi.passportsdk.interflowclient.util.TokenExchanger;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.psdk.baseui.R;

import java.lang.ref.WeakReference;

import account.lite.LiteAccountProxy;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.Callback;

import psdk.view.PDV;
import psdk.view.PTV;

public class ZalvofenActivity extends PBActivity {

    /**
     * Stays true until the end of the first onResume. retryOtherLogin reads it, so the first
     * resume after onCreate never counts as a return from the main app.
     */
    private boolean resumed = true;
    /**
     * Read through canShowDialog: while it is true, each onResume with the auth page reloads the
     * main app's user info. It turns false once a logged-in user is shown or a token login starts,
     * and returns to true when that login ends.
     */
    private boolean loginEnabled = true;
    private boolean showAuthPage = true;
    private boolean landscape;
    private TextView loginButton;
    private TextView nameView;
    private PTV titleView;
    private PDV iconView;
    /**
     * Request key from TokenExchanger for the pending main app login. Zero or less means none is
     * pending, so onNewIntent ignores incoming intents. It is saved in onSaveInstanceState so a
     * recreated activity can still exchange the returned token.
     */
    private long mainAppLoginKey;
    /**
     * Set when the main app login screen is opened and cleared when onNewIntent handles its
     * result. retryOtherLogin treats a later resume with this still set as the user coming back
     * without a token.
     */
    private boolean waitingMainAppResult = false;

    /**
     * Logs in with a token the main app hands over through the bound service, without opening its
     * screen. Login is disabled first so onResume does not reload user info while the request
     * runs.
     */
    private void loginWithZalvofenToken() {
        setLoginEnabled(false);
        PassportLog.log("ZalvofenActivity ", "getZalvofenToken without vidora auth");
        showProgressMessage(getString(R.string.psdk_loading_wait));
        InterflowSdk.bindForToken(new GetTokenCallback() {
            @Override
            public void onSuccess(String token) {
                PassportLog.log("ZalvofenActivity ", "getZalvofenToken onGetZalvofenToken success");
                // needNotify is false here, so this path sends no auth status update.
                loginWithToken(token, false);
            }

            @Override
            public void onFail() {
                PassportLog.log("ZalvofenActivity ", "getZalvofenToken onGetZalvofenToken failed");
                dismissLoading();
                ToastUtils2.showToast(ZalvofenActivity.this, getString(R.string.psdk_auth_err));
                setLoginEnabled(true);
                // Without the auth page there is nothing to retry on, so the activity closes.
                if (!showAuthPage) {
                    finishWithTransition(0, 0);
                }
            }
        });
    }

    public interface ResultCallback {
        void onResult(boolean canLogin);
    }

    /**
     * Returns the landscape flag read in onCreate. It picks the layout and the theme, and it is
     * the value passed on to LiteAccountActivity.
     */
    public boolean initPassportConfig() {
        return landscape;
    }

    public boolean canShowDialog() {
        return loginEnabled;
    }

    @Override
    public void finish() {
        // Every finish, including those in click listeners and callbacks, goes through
        // finishWithTransition with both values 0.
        super.finishWithTransition(0, 0);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        landscape = StringUtils2.getBooleanExtraOr(intent, "key_landscape", false);

        String rpage = StringUtils2.getStringExtraSafe(intent, "rpage");
        String block = StringUtils2.getStringExtraSafe(intent, "block");
        String rseat = StringUtils2.getStringExtraSafe(intent, "rseat");
        // Defaults to true, so an intent without this extra shows the dialog.
        showAuthPage = StringUtils2.getBooleanExtraOr(intent, "KEY_SHOW_AUTH_PAGE", true);

        // The three extras read above are stored on the shared UserSession singleton.
        UserSession session = UserSession.getInstance();
        session.setAccount(rpage);
        session.setAuthToken(block);
        session.setCookie(rseat);

        // An already logged-in user needs no handoff, so the activity closes before any layout or
        // binding.
        if (AppContext.isLogin()) {
            finish();
            return;
        }
        // landscape chooses between the two dialog setups. Only the portrait branch registers with
        // PassportUtils, while onDestroy unregisters in both cases.
        if (initPassportConfig()) {
            StringUtils2.showPrimaryDialog(this);
            setTheme(R.style.psdk_lite_fullscreen);
        } else {
            StringUtils2.showSecondaryDialog(this);
            PassportUtils.register(this);
        }
        UserSession.getInstance().setNickname("ZalvofenActivity ");

        // Restores the pending request key so that a token delivered to a recreated activity is
        // still exchanged in onNewIntent.
        if (null != savedInstanceState) {
            mainAppLoginKey = savedInstanceState.getLong("iqiyiLoginKey");
        }
        // With the page, user info is fetched from onResume. Without it, nothing is drawn and the
        // fetch starts here.
        if (showAuthPage) {
            initViews();
        } else {
            loadMainAppLoginInfo();
        }
        PingbackSender.send(getPageTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PassportUtils.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends a pingback for the back key, then keeps the default back handling.
            PingbackSender.send("psprt_back", getPageTag());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handled only while a main app login is pending; for example, an intent that arrives
        // while the key is still 0 is dropped.
        if (mainAppLoginKey <= 0) {
            return;
        }
        ZalvofenObj object = (ZalvofenObj) StringUtils2.getParcelableExtraSafe(intent, "EXTRA_ZALVOFEN_OBJ");
        if (object == null || TextUtils.isEmpty(object.zalvofenToken)) {
            return;
        }
        // The main app's token is traded using the same key that opened its login screen. The
        // literal TOKEN_FAILED marks a failed exchange.
        String token = TokenExchanger.exchangeToken(object.zalvofenToken, mainAppLoginKey);
        if ("TOKEN_FAILED".equals(token)) {
            PassportLog.log("ZalvofenActivity ", "ZalvofenTransferActivity.TOKEN_FAILED");
            goToOtherLogin();
        } else {
            showProgressMessage(getString(R.string.psdk_loading_wait));
            // needNotify true makes a successful login also report the auth status.
            loginWithToken(token, true);
        }
        // Cleared on both branches so the following onResume does not also call goToOtherLogin.
        waitingMainAppResult = false;
    }

    /**
     * Signs in with the given token. Success closes the activity and informs listeners in this
     * process through a local broadcast. Failure re-enables login and, without the auth page,
     * closes the activity.
     */
    private void loginWithToken(final String token, final boolean needNotify) {
        ZalvofenLoginHelper.loginLastByAuth(token, new AccountCallback() {
            @Override
            public void onSuccess() {
                PingbackSender.send("sso_login_ok");
                dismissLoading();
                ToastUtils2.showToastRes(ZalvofenActivity.this, R.string.psdk_login_success);
                finish();
                Intent intent = new Intent("BRORDCAST_ZALVOFEN_LOGIN_SUCCESS");
                LocalBroadcastManager.getInstance(ZalvofenActivity.this).sendBroadcast(intent);
                LoginPingback2.recordEvent("login_last_by_auth");
                LoginPingback2.recordPackage(UserSession.getInstance().getPackageName());
                // The caller's package is looked up in the registry and, if it is registered,
                // recorded in PassportPrefs.
                CallerInfo info = AuthAppRegistry.getCallerMap().get(UserSession.getInstance().getPackageName());
                if (info != null) {
                    PassportPrefs.addPackageRecord(info.packageName, 2);
                }
                if (needNotify) {
                    notifyAuthApp();
                }
                setLoginEnabled(true);
            }

            @Override
            public void onFailed(String code, String message) {
                dismissLoading();
                ToastUtils2.showToastRes(ZalvofenActivity.this, R.string.psdk_login_failure);
                setLoginEnabled(true);
                if (!showAuthPage) {
                    finishWithTransition(0, 0);
                }
            }

            @Override
            public void onNetworkError() {
                dismissLoading();
                ToastUtils2.showToastRes(ZalvofenActivity.this, R.string.psdk_net_err);
                setLoginEnabled(true);
                if (!showAuthPage) {
                    finishWithTransition(0, 0);
                }
            }
        });
    }

    /**
     * Runs the auth status update as a JobUtils background job, using the current auth cookie and
     * this app's id.
     */
    private void notifyAuthApp() {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                PassportBusinessApi.updateUserAppAuthStatus(PassportAccountInfo.getAuthCookie(),
                        AppContext.getAppConfig().getAppId(), 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PassportLog.log("ZalvofenActivity ", "auth app name:" + UserSession.getInstance().getPackageName());
        // Reloads the main app's user info on each resume while login is enabled.
        if (showAuthPage && canShowDialog()) {
            loadMainAppLoginInfo();
        }
        // Must run before resumed is cleared. On the first resume, resumed is still true, so a
        // fresh activity never falls through to the other login.
        retryOtherLogin();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("iqiyiLoginKey", mainAppLoginKey);
    }

    /**
     * Opens the dialog with empty rpage, block and rseat, the auth page on and no callback.
     */
    public static void startZalvofenLogin(Activity context, boolean landscape) {
        start(context, "", "", "", landscape, null);
    }

    public static void startLogin(Activity activity) {
        startZalvofenLogin(activity, false);
    }

    @Deprecated
    public static void startSilentLogin(final Activity activity) {
        // Calls the silent login with the cookie check off.
        silentLogin(activity, false);
    }

    /**
     * Inflates the dialog and wires the cancel and other-login links. It then shows the logged-out
     * state until onResume brings user info.
     */
    private void initViews() {
        setContentView(initPassportConfig() ? R.layout.psdk_zalvofen_landspace : R.layout.psdk_zalvofen);
        applyDimWindow();
        nameView = (TextView) findViewById(R.id.tv_zalvofen_name);
        titleView = (PTV) findViewById(R.id.tv_title);
        loginButton = (TextView) findViewById(R.id.tv_btn1);
        iconView = (PDV) findViewById(R.id.iv_icon_logo);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToOtherLogin();
            }
        });
        showAppLoginTitle();
        showAuthView();
    }

    /**
     * Opens the main app's login screen with a fresh request key, and the result comes back
     * through onNewIntent. If the launch throws, it falls back to goToOtherLogin.
     */
    private void toMainAppLogin(boolean requestAgain) {
        PassportLog.log("ZalvofenActivity ", "toVidoraLogin for vidora Auth");
        waitingMainAppResult = true;
        mainAppLoginKey = TokenExchanger.newRequestKey();
        try {
            InterflowSdk.startMainAppLoginActivity((Activity) ZalvofenActivity.this, mainAppLoginKey, requestAgain);
        } catch(Exception e) {
            PassportLog.log("ZalvofenActivity ", "vidora version < 9.6.5");
            goToOtherLogin();
        }
    }

    /**
     * Leaves for the other login path and always finishes this activity. otherLoginFinish set to 1
     * marks an intent from startAfterOtherLogin, where that path has already run, so nothing new
     * is started. otherLogin set to 1 hands over to LiteAccountProxy, and any other value opens
     * LiteAccountActivity.
     */
    private void goToOtherLogin() {
        if (StringUtils2.getIntExtraOr(getIntent(), "otherLoginFinish", 0) != 1) {
            if (StringUtils2.getIntExtraOr(getIntent(), "otherLogin", 0) == 1) {
                LiteAccountProxy.getInstance().onActivityStart((Activity) this);
            } else {
                startLiteAccount((Activity) this);
            }
        }
        finishWithTransition(0, 0);
    }

    private void retryOtherLogin() {
        // Example: with no auth page, the main app screen is opened and the user comes back
        // without a token. The second onResume finds resumed false and waitingMainAppResult true,
        // so it goes to the other login.
        if (!resumed && !showAuthPage && !isFinishing() && waitingMainAppResult) {
            goToOtherLogin();
        }
    }

    private void loadMainAppLoginInfo() {
        PassportLog.log("ZalvofenActivity ", "try to getVidoraLoginInfo");
        // The callback holds the activity weakly, so a reply that arrives after the activity is
        // gone is dropped.
        InterflowSdk.bindForUserInfo(new MainAppUserInfoCallback(this));
    }

    /**
     * With the page, the view is updated and the button picks the path; without it, the same
     * choice is taken at once. requestAgain sends a logged-in user back to the main app login
     * screen instead of fetching an zalvofen token; a logged-out user always goes there.
     */
    private void updateAuthView(boolean isLogin, String userName, String userIcon, final boolean requestAgain) {
        if (showAuthPage) {
            if (isLogin) {
                if (!StringUtils2.isBlank(userIcon)) {
                    iconView.setImageURI(userIcon);
                }
                // Stops the reloads in onResume so the shown account and its listener stay as set.
                setLoginEnabled(false);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(userName);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.send("sso_login_btn", getPageTag());
                        if (requestAgain) {
                            toMainAppLogin(true);
                        } else {
                            loginWithZalvofenToken();
                        }
                    }
                });
            } else {
                // Logged out: the caller app's icon replaces the avatar and the name is hidden.
                setAppIcon();
                nameView.setVisibility(View.GONE);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PingbackSender.send("sso_login_btn", getPageTag());
                        toMainAppLogin(true);
                    }
                });
            }
        } else {
            if (isLogin) {
                if (requestAgain) {
                    toMainAppLogin(true);
                } else {
                    loginWithZalvofenToken();
                }
            } else {
                toMainAppLogin(true);
            }
        }
    }

    /**
     * Dims whatever lies behind the dialog window, with a dim amount of 0.2.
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
     * Receives the main app's user info and turns it into updateAuthView calls. On failure it
     * opens the main app's login screen without the page, or shows the logged-out view with it.
     */
    private static class MainAppUserInfoCallback implements AuthAppCallback {

        private WeakReference<ZalvofenActivity> activityRef;

        MainAppUserInfoCallback(ZalvofenActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onGetUserInfo(Bundle bundle) {
            PassportLog.log("ZalvofenActivity ", "onGetVidoraUserInfo success");
            boolean isLogin = bundle.getBoolean("KEY_INFO_ISLOGIN");
            String userName = bundle.getString("KEY_INFO_UNAME");
            String userIcon = bundle.getString("KEY_INFO_UICON");
            boolean requestAgain = StringUtils2.getBooleanValue(bundle, "KEY_NEED_IQIYI_AUTH");
            ZalvofenActivity activity = activityRef.get();
            if (activity == null) {
                PassportLog.log("ZalvofenActivity ", "onGetVidoraUserInfo zalvofenActivity is null, so return");
                return;
            }
            activity.updateAuthView(isLogin, userName, userIcon, requestAgain);
        }

        @Override
        public void onFail() {
            PassportLog.log("ZalvofenActivity ", "getVidoraLoginInfo onFail");
            final ZalvofenActivity zalvofenActivity = activityRef.get();
            if (zalvofenActivity == null) {
                PassportLog.log("ZalvofenActivity ", "onFail zalvofenActivity is null, so return");
                return;
            }
            if (!zalvofenActivity.showAuthPage) {
                // A caller that was authorised before is not asked for its consent again.
                zalvofenActivity.toMainAppLogin(!StringUtils2.isCallerAuthorized());
            } else {
                zalvofenActivity.showAuthView();
            }
        }
    }

    /**
     * Shows the logged-out state, in which the button opens the main app's login screen.
     */
    private void showAuthView() {
        updateAuthView(false, null, null, true);
    }

    /**
     * Puts the caller app's name into the title only when its package is registered with a
     * non-blank name; otherwise the layout's title stays.
     */
    private void showAppLoginTitle() {
        if (!StringUtils2.isBlank(UserSession.getInstance().getPackageName())) {
            CallerInfo info = AuthAppRegistry.getCallerMap().get(UserSession.getInstance().getPackageName());
            if (info != null && !StringUtils2.isBlank(info.appName) && titleView != null) {
                titleView.setText(getString(R.string.psdk_zalvofen_applogin, info.appName));
            }
        }
    }

    /**
     * Chooses an icon by the caller's package name, and unknown packages get the default icon. A
     * blank package or a missing view leaves the icon unchanged.
     */
    private void setAppIcon() {
        if (StringUtils2.isBlank(UserSession.getInstance().getPackageName()) || iconView == null) {
            return;
        }
        switch (UserSession.getInstance().getPackageName()) {
            case "com.velreren.video.lite":
                iconView.setImageResource(R.drawable.psdk_icon_fast_iqiyi);
                break;
            case "com.iqiyi.paopao":
                iconView.setImageResource(R.drawable.psdk_icon_paopao);
                break;
            case "com.iqiyi.jiandan":
                iconView.setImageResource(R.drawable.psdk_icon_suikechaungzuo);
                break;
            case "tv.pps.mobile":
                iconView.setImageResource(R.drawable.psdk_icon_suike);
                break;
            case "com.velreren.video":
                iconView.setImageResource(R.drawable.psdk_icon_zalvofen);
                break;
            case "com.iqiyi.mall.fanfan":
                iconView.setImageResource(R.drawable.psdk_icon_fanfan);
                break;
            case "com.iqiyi.acg":
                iconView.setImageResource(R.drawable.psdk_icon_bada);
                break;
            case "com.iqiyi.ivrcinema.cb":
                iconView.setImageResource(R.drawable.psdk_icon_vr);
                break;
            case "com.iqiyi.qixiu":
                iconView.setImageResource(R.drawable.psdk_icon_qixiu);
                break;
            case "com.velreren.video.reader":
                iconView.setImageResource(R.drawable.psdk_icon_yuedu);
                break;
            case "com.velreren.game.live":
                iconView.setImageResource(R.drawable.psdk_icon_boboji);
                break;
            case "com.iqiyi.comic":
                iconView.setImageResource(R.drawable.psdk_icon_manhua);
                break;
            case "com.velreren.video.child":
                iconView.setImageResource(R.drawable.psdk_icon_qibabu);
                break;
            case "tv.tvguo.androidphone":
                iconView.setImageResource(R.drawable.psdk_icon_dianshiguo);
                break;
            default:
                iconView.setImageResource(R.drawable.psdk_icon_zalvofen);
                break;
        }
    }

    /**
     * Opens LiteAccountActivity with the skip-auth flag and the caller's extras copied. When the
     * caller's intent exists, its actionid string replaces the 1 that was put first.
     */
    public void startLiteAccount(Activity activity) {
        Intent fromIntent = activity.getIntent();
        Intent intent = new Intent(activity, LiteAccountActivity.class);
        intent.putExtra("actionid", 1);
        intent.putExtra("key_skip_iqiyi_auth", true);
        intent.putExtra("key_landscape", initPassportConfig());
        if (fromIntent != null) {
            intent.putExtra("rpage", StringUtils2.getStringExtraSafe(fromIntent, "rpage"));
            intent.putExtra("block", StringUtils2.getStringExtraSafe(fromIntent, "block"));
            intent.putExtra("rseat", StringUtils2.getStringExtraSafe(fromIntent, "rseat"));
            intent.putExtra("actionid", StringUtils2.getStringExtraSafe(fromIntent, "actionid"));
            intent.putExtra("title", StringUtils2.getStringExtraSafe(fromIntent, "title"));
        }
        intent.putExtra("CLEAR_CALLBACK", UserSession.getInstance().getLoginHelper() == null);
        activity.startActivity(intent);
    }

    @Override
    public String getPageTag() {
        return "sso_login";
    }

    /**
     * Reads the launch values from a Bundle and passes the bundle's KEY_SHOW_AUTH_PAGE through,
     * unlike start, which always turns the page on.
     */
    public static void startFromBundle(Context context, Bundle bundle, Callback<String> callback) {
        String rpage = StringUtils2.getStringValue(bundle, "rpage");
        String block = StringUtils2.getStringValue(bundle, "block");
        String rseat = StringUtils2.getStringValue(bundle, "rseat");
        boolean showAuthPage = StringUtils2.getBooleanValue(bundle, "KEY_SHOW_AUTH_PAGE");
        launch(context, rpage, block, rseat, StringUtils2.getBooleanValue(bundle, "key_landscape"), showAuthPage, callback);
    }

    public static void start(Context context, String rpage, String block, String rseat, boolean landscape, Callback<String> callback) {
        launch(context, rpage, block, rseat, landscape, true, callback);
    }

    /**
     * Builds the intent, attaches the optional callback and starts the activity. A null context
     * only logs.
     */
    public static void launch(Context context, String rpage, String block, String rseat,
            boolean landscape, boolean needAuthView, final Callback<String> callback) {
        if (context == null) {
            PassportLog.log("ZalvofenActivity ", "activity is null ,so return");
            return;
        }

        Intent intent = new Intent(context, ZalvofenActivity.class);
        // From an Activity, the caller's extras are copied first so the explicit values below
        // override them. Other contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent fromIntent = activity.getIntent();
            if (fromIntent != null && fromIntent.getExtras() != null) {
                intent.putExtras(fromIntent.getExtras());
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("key_landscape", landscape);
        intent.putExtra("rpage", rpage);
        intent.putExtra("rseat", rseat);
        intent.putExtra("block", block);
        intent.putExtra("KEY_SHOW_AUTH_PAGE", needAuthView);

        // The callback is adapted into a UserSession listener and receives null on both success
        // and failure.
        if (callback != null) {
            UserSession.getInstance().addListener(new LoginCallbackAdapter<Object>() {
                @Override
                public void onSuccess() {
                    callback.onSuccess(null);
                }

                @Override
                public void onFail() {
                    callback.onFail(null);
                }
            });
        }
        intent.putExtra("CLEAR_CALLBACK", UserSession.getInstance().getLoginHelper() == null);
        context.startActivity(intent);
    }

    public void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    /**
     * Reopens this activity with the caller's extras and otherLoginFinish set to 1, which makes
     * goToOtherLogin just finish instead of starting another login.
     */
    public static void startAfterOtherLogin(PBActivity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ZalvofenActivity.class);
            Intent fromIntent = activity.getIntent();
            if (fromIntent != null && fromIntent.getExtras() != null) {
                intent.putExtras(activity.getIntent().getExtras());
            }
            intent.putExtra("otherLoginFinish", 1);
            activity.startActivity(intent);
        }
    }

    @Deprecated
    public static void silentLogin(final Activity activity, final boolean checkCookie) {
        if (activity == null) {
            PassportLog.log("ZalvofenActivity ", "silentLogin activity null");
            return;
        }
        // Asks InterflowSdk for a silent login. Success opens the normal dialog, and failure only
        // logs.
        InterflowSdk.trySilentLogin(activity, checkCookie, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Does not open the login page while a user is logged in.
                if (AppContext.isLogin()) {
                    return;
                }
                ZalvofenActivity.startLogin(activity);
            }

            @Override
            public void onFailed(Object error) {
                PassportLog.log("ZalvofenActivity ", String.valueOf(error));
            }
        });
    }

}
