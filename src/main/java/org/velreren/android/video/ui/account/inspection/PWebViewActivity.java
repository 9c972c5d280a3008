/*
 * Hosts a passport H5 page in a JSSDKWebView. Static launchers pack a url, a type code and a title
 * into intent extras, and onCreate reads them back. It rewrites the url through PassportHost,
 * finishes if isTrustedUrl rejects it, picks a layout by type and loads the page. The page reports
 * back through the callbacks this class implements or installs: uiCallback closes the activity
 * (returning phone and auth data on RESULT_OK) or retitles it, setPageTitle offers a short title,
 * and onSwitchAccount starts a token or cookie login whose AuthRefreshCallback re-inits the page
 * on success.
 */
package org.velreren.android.video.ui.account.inspection;

import android.net.Uri;
import com.iqiyi.passportsdk.config.PassportHost;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import passport.ui.dialog.PassportDialogs;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.request.CommonParams;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.thirdparty.JSSDKWebView;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.PTB;

public class PWebViewActivity extends PBActivity implements JSSDKWebView.TitleCallback, JSSDKWebView.SwitchAccountCallback {

    /**
     * Rewritten by PassportHost in onCreate and, unless h5Type is 4, wrapped by
     * CommonParams.buildTauthcookieUrl before loading. isTrustedUrl checks the value before that
     * wrapping step.
     */
    private String h5Url;
    /**
     * Read from the H5TYPE extra. 2 selects the lite layout with lifecycle registration, 4 loads
     * the url without cookie wrapping, and 5 selects the landscape full-screen layout. Any other
     * value gets the standard layout.
     */
    private int h5Type;
    private String h5Title;
    private JSSDKWebView webView;
    private TextView titleText;
    private ImageView backButton;
    private PTB titleLayout;
    /**
     * True only for type 2. It makes the web view background use statusBarColor instead of
     * windowBackground.
     */
    private boolean liteMode;

    /**
     * Opens a type-0 page with the given title. launch passes a null title, which leaves the title
     * to the page.
     */
    public static void launchWithTitle(Context context, String url, String title) {
        launchPage(context, url, 0, title);
    }

    public static void launch(Context context, String url) {
        launchPage(context, url, 0, null);
    }


    /**
     * PassportUtils and plugins onActivityDestroy
     */
    private void notifyActivityDestroy(PWebViewActivity activity) {
        // Mirrors notifyActivityCreate. onDestroy calls it only for type 2, the only type that
        // registered.
        PassportUtils.releaseActivity(activity);
        AppContext.getRouter().getLifecycle().onActivityDestroy(activity);
    }

    /**
     * 1.showLoading
     * 2.LoginManager.loginByAuthCookie
     *
     * @param authCookie
     */
    private void switchByCookie(String authCookie) {
        // The loading indicator is shown before the request goes out, and AuthRefreshCallback
        // dismisses it on each outcome while the activity is still reachable.
        showProgressMessage("");
        com.iqiyi.passportsdk.login.LoginManager.getInstance().loginByAuthCookie(authCookie, new AuthRefreshCallback(this, webView));
    }

    /**
     * 1.showLoading
     * 2.利用传过来的token开始刷新passport信息接口。
     *
     * @param token
     */
    private void switchByToken(String token) {
        showProgressMessage("");
        // Same flow as switchByCookie, but it logs in with the token supplied by the page instead
        // of a cookie.
        com.iqiyi.passportsdk.zalvofen.api.ZalvofenLoginHelper.doOptLogin(true, token, "", new
                AuthRefreshCallback(this, webView));
    }

    /**
     * 使用该逻辑过程需要保证服务器下发的域名正确
     * <p>
     * 支持传入https或http前缀的完整域名、.velreren.com、.iqiyi.com、.cmpassport.com、.189.cn、.wostore.cn,多个英文半角逗号隔开
     */
    private boolean isTrustedUrl(String url) {
        if (StringUtils2.isEmpty(url)) {
            return false;
        }
        // Urls without an http or https scheme, including relative ones, fall through to false.
        if (url.startsWith("https://") || url.startsWith("http://")) {
            String hostUrl = Uri.parse(url).getHost();
            if (StringUtils2.isEmpty(hostUrl)) {
                return false;
            }
            // Built-in suffix entries. Each starts with a dot, so only subdomains match them.
            List<String> protocolAdmissibleUrlArray = new ArrayList<>();
            protocolAdmissibleUrlArray.add(".iqiyi.com");
            protocolAdmissibleUrlArray.add(".velreren.com");
            protocolAdmissibleUrlArray.add(".cmpassport.com");
            protocolAdmissibleUrlArray.add(".189.cn");
            protocolAdmissibleUrlArray.add(".wostore.cn");

            String urlListWhite = PassportPrefs.getWebViewUrlListWhite();
            if (!StringUtils2.isEmpty(urlListWhite)) {
                String[] whiteUrlList = urlListWhite.split(",");
                for (String whiteUrl : whiteUrlList) {
                    if (!StringUtils2.isEmpty(whiteUrl) && (whiteUrl.startsWith("https://")
                            || whiteUrl.startsWith("http://") || whiteUrl.startsWith("."))) {
                        protocolAdmissibleUrlArray.add(whiteUrl);
                    }
                }
            }
            for (String admissibleUrl : protocolAdmissibleUrlArray) {
                if (StringUtils2.isEmpty(admissibleUrl)) {
                    continue;
                }
                // A suffix such as ".velreren.com" matches "m.velreren.com" but not "velreren.com" itself,
                // because of the leading dot.
                if (url.equals(admissibleUrl) || hostUrl.endsWith(admissibleUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param title setting title
     */
    @Override
    public void setPageTitle(String title) {
        // Titles over 15 characters are ignored. A title already on screen (from H5TITLE or an
        // earlier call) is never replaced here, unlike onTitleChanged, which overwrites
        // unconditionally.
        if (StringUtils2.isEmpty(title)) return;
        if (title.length() > 15) return;
        if (this.titleText != null && StringUtils2.isEmpty(String.valueOf(this.titleText.getText()))) {
            this.titleText.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringUtils2.setWebViewProcessSuffix(getApplicationContext());

        this.h5Type = StringUtils2.getIntExtraOr(getIntent(), "H5TYPE", 0);
        // the passport H5 pages are served by the server of the base-URL setting (PassportHost)
        this.h5Url = PassportHost.rewrite(StringUtils2.getStringExtraSafe(getIntent(), "H5URL"));
        this.h5Title = StringUtils2.getStringExtraSafe(getIntent(), "H5TITLE");

        LightColors lightColors = ThemeManager.getInstance().getColors();
        // finish() only schedules closing, so the rest of onCreate still runs for an untrusted
        // url.
        if (!isTrustedUrl(this.h5Url)) {
            finish();
        }
        // Type 5 gets the full-screen lite theme and primary dialog style; every other type uses
        // the secondary style.
        if (h5Type == 5) {//psdk_pwebview_lite_landscape.xml赋值
            setImmersive(true);
            setTheme(R.style.psdk_lite_fullscreen);
            StringUtils2.showPrimaryDialog(this);
        } else
            StringUtils2.showSecondaryDialog(this);

        // Type 2 registers with PassportUtils and the router lifecycle before inflating its
        // layout. Type 5 leaves liteMode false, so its web view uses the window background color.
        if (h5Type == 2) {
            notifyActivityCreate(this);
            setContentView(R.layout.psdk_pwebview_lite);
            liteMode = true;
        } else if (h5Type == 5) {
            setContentView(R.layout.psdk_pwebview_lite_landscape);
        } else {
            liteMode = false;
            setContentView(R.layout.psdk_pwebview);
            findViewById(R.id.indexLayout).setBackgroundColor(StringUtils2.parseColorOrZero(lightColors.windowBackground));
        }
        // Every layout chosen above must contain jssdkWebview and phoneTitleLayout, because these
        // results are used without null checks.
        webView = this.findViewById(R.id.jssdkWebview);
        titleLayout = this.findViewById(R.id.phoneTitleLayout);
        titleText = this.titleLayout.getCenterTv();
        backButton = this.titleLayout.getLeftBackImgView();

        // The back arrow and the hardware back key both report a login cancel, each with its own
        // tag.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginPingback.reportLoginCancel("pwebviewOnClickCancel");
                finish();
            }
        });
        if (!TextUtils.isEmpty(this.h5Title)) {
            titleText.setText(h5Title);
        }
        // The page's closePage call drives the activity result. Only a result of RESULT_OK returns
        // data; anything else finishes with the activity's default result.
        webView.uiCallback = new JSSDKWebView.UiCallback() {
            @Override
            public void onClosePage(JSONObject result) {//closePage
                PassportLog.log("PWebViewActivity--->", "closePage request is : " + result);
                String authResult = JsonUtils.getString(result, "result");
                if ("RESULT_OK".equals(authResult)) {
                    String token = JsonUtils.getString(result, "token");
                    String authCode = JsonUtils.getString(result, "authCode");
                    int serviceId = JsonUtils.getInt(result, "serviceId");
                    String phoneNumber = JsonUtils.getString(result, "cellphoneNumber");
                    String areaCode = JsonUtils.getString(result, "area_code");
                    Intent intent = new Intent();
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("areaCode", areaCode);
                    intent.putExtra("token", token);
                    intent.putExtra("authCode", authCode);
                    intent.putExtra("serviceId", serviceId);
                    // Echoes the request type given to launchForResult, so the caller gets back
                    // the value it passed (0 when launched another way).
                    intent.putExtra("inspect_request_type", StringUtils2.getIntExtraOr(getIntent(), "inspect_request_type", 0));
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }

            @Override
            public void onTitleChanged(String title) {
                titleText.setText(title);
            }
        };
        // Type 4 loads the url as given. Other types have it wrapped by buildTauthcookieUrl after
        // the trust check has already run on the unwrapped url.
        if (h5Type != 4) {
            this.h5Url = CommonParams.buildTauthcookieUrl(this.h5Url);
        }
        webView.setBackgroundColor(StringUtils2.parseColorOrZero(liteMode ? lightColors.statusBarColor : lightColors.windowBackground));
        // an untrusted url has already finished the page and must not be loaded
        if (!isFinishing()) {
            webView.loadUrl(this.h5Url);
        }
    }

    @Override
    protected void onDestroy() {
        if (h5Type == 2)
            notifyActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginPingback.reportLoginCancel("pwebivewOnKeyDown");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
     * such as the application.
     */
    public static void launchPage(Context context, String url, int h5Type, String title) {
        Intent intent = new Intent(context, PWebViewActivity.class);
        intent.putExtra("H5TYPE", h5Type);
        intent.putExtra("H5URL", url);
        intent.putExtra("H5TITLE", title);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * No H5TYPE extra is put, so onCreate falls back to type 0 and the url gets cookie wrapping.
     * The title is always the psdk_sport_merge string. When fragment is non-null, that fragment
     * receives the result instead of the activity.
     */
    public static void launchForResult(PBActivity activity, Fragment fragment, String url,
                                       int requestCode, int requestType) {
        StringUtils2.hideKeyboard(activity);
        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5URL", url);
        intent.putExtra("inspect_request_type", requestType);

        String titleStr = activity.getString(R.string.psdk_sport_merge);
        intent.putExtra("H5TITLE", titleStr);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Holds the activity and web view only through soft references, so a pending login request
     * does not keep a closed page in memory. Each callback checks a reference before using it.
     */
    private static class AuthRefreshCallback implements AccountCallback {
        SoftReference<PWebViewActivity> activityRef;
        SoftReference<JSSDKWebView> webViewRef;

        AuthRefreshCallback(PWebViewActivity activity, JSSDKWebView webView) {
            activityRef = new SoftReference<>(activity);
            webViewRef = new SoftReference<>(webView);
        }

        @Override
        public void onFailed(String code, String msg) {
            PassportLog.log("PWebViewActivity--->", "changeAuthAndRefreshInfo faid");
            PWebViewActivity activity = activityRef.get();
            // The error dialog is shown only if isActivityAlive passes. Otherwise loading is not
            // dismissed either.
            if (StringUtils2.isActivityAlive(activity)) {
                activity.dismissLoading();
                PassportDialogs.showErrorDialogWithTracking(activity, msg, null);
            }
        }

        @Override
        public void onSuccess() {
            PassportLog.log("PWebViewActivity--->", "changeAuthAndRefreshInfo success");
            if (webViewRef.get() != null)
                webViewRef.get().initPage("JSBRIDGE_ACCOUNT_MANAGER");
            if (activityRef.get() != null)
                activityRef.get().dismissLoading();
        }

        @Override
        public void onNetworkError() {
            PassportLog.log("PWebViewActivity--->", "onNetworkError");
            if (activityRef.get() != null)
                activityRef.get().dismissLoading();
            // The toast uses the application context, so it still shows after the activity
            // reference has been cleared.
            ToastUtils2.showToastRes(AppContext.getContext(), R.string.psdk_net_err);
        }
    }

    @Override
    public void onSwitchAccount(JSONObject params) {
        // Expects params.request with is_token (default false): true reads token, false reads
        // authcookie. Example: {"request":{"is_token":true,"token":"t"}} calls switchByToken("t").
        // An empty value is logged and ignored before any loading is shown.
        JSONObject request = JsonUtils.getJSONObject(params, "request");

        boolean isToken = JsonUtils.getBoolean(request, "is_token", false);
        if (isToken) {
            String token = JsonUtils.getString(request, "token");
            if (StringUtils2.isEmpty(token)) {
                PassportLog.log("PWebViewActivity--->", "onSwitchAccount token is null ,so return");
                return;
            }
            switchByToken(token);
        } else {
            String authCookie = JsonUtils.getString(request, "authcookie");
            if (StringUtils2.isEmpty(authCookie)) {
                PassportLog.log("PWebViewActivity--->", "onSwitchAccount authCookie is null ,so return");
                return;
            }
            switchByCookie(authCookie);
        }
    }

    /**
     * PassportUtils and plugins onActivityCreate
     */
    private void notifyActivityCreate(PWebViewActivity activity) {
        PassportUtils.initActivity(activity);
        AppContext.getRouter().getLifecycle().onActivityCreate(activity);
    }

    public void setImmersive(boolean isImmersive) {
    }

}
