/*
 * Decides whether to log in silently through another app's account via InterflowSdk instead of
 * showing the login UI, and reports the outcome through ResultCallback. tryZalvofenLogin checks
 * intent flags, whether the host is itself the auth app, login state and action id. It then
 * chooses a package (the host's own, or the last package used for auth login), stores it in
 * UserSession and calls loginViaAuthApp. loginViaAuthApp asks that app for user info and opens
 * ZalvofenActivity only when isSameUser accepts it. Paths that don't intercept report false at
 * once; intercepting paths leave the report to the auth callbacks.
 */
package app.zalvofen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.interflowclient.callback.AuthAppCallback;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;

import com.iqiyi.psdk.base.AppContext;

public class ZalvofenLoginHelper {

    //回调true：已进入免密登陆，false：不处理
    public static void tryZalvofenLogin(final PBActivity ui, final ZalvofenActivity.ResultCallback callback) {
        // This stays true only on the paths that call loginViaAuthApp, which then reports the
        // result itself.
        boolean interceptOuter = false;
        final Intent intent = ui.getIntent();
        boolean bNoAuth = StringUtils2.getBooleanExtraOr(intent, "key_skip_iqiyi_auth", false);
        // Skipped when coming from the authorization page, when the skip-auth flag is set, or when
        // this host is the auth app.
        if (!StringUtils2.getBooleanExtraOr(intent, "KEY_FROM_AUTHOR_PAGE", false) && !bNoAuth
                && !InterflowSdk.isHostAuthApp(ui)) { //非授权页进登录
            if (!AppContext.isLogin()) {//未登录
                interceptOuter = true;
                // A missing actionid defaults to 1, so it counts as eligible. Only 1, 7, 17 and 30
                // qualify.
                int actionId = StringUtils2.getIntExtraOr(intent, "actionid", 1);
                if (actionId == 1
                        || actionId == 7
                        || actionId == 17
                        || actionId == 30) {
                    //宿主包名与授权方一致，直接登录
                    if (StringUtils2.isEqualNullable(AppContext.getContext().getPackageName(), StringUtils2.appPackage)) {
                        // The chosen package is stored in the session because isSameUser reads it
                        // back to check availability.
                        UserSession.getInstance().setPackageName(StringUtils2.appPackage);
                        loginViaAuthApp(ui, callback);
                    } else {
                        PassportLog.log("ZalvofenActivity ", "videoapp not alive");
                        //尝试登录上一次使用的账号
                        String authType = LoginPingback2.getAuthType();
                        String authPackage = LoginPingback2.getAuthPackage();
                        // All four must hold: the last login was by auth, a package was recorded,
                        // that package supports this login, and the host is not the auth app.
                        if ("login_last_by_auth".equals(authType)
                                && !StringUtils2.isEmpty(authPackage) //有授权包名
                                && InterflowSdk.isZalvofenAvailable(ui, authPackage) //互通，支持某APP授权登陆
                                && !InterflowSdk.isHostAuthApp(ui)
                        ) {
                            PassportLog.log("ZalvofenActivity ", "auth app is alive:");
                            UserSession.getInstance().setPackageName(authPackage);
                            loginViaAuthApp(ui, callback);
                        } else {
                            interceptOuter = false;
                        }
                        // Logged on both outcomes of the check above, whether or not a login was
                        // started.
                        PassportLog.log("ZalvofenActivity ", "auth type:" + authType);
                        PassportLog.log("ZalvofenActivity ", "auth app pkg:" + authPackage);
                    }
                } else {
                    interceptOuter = false;
                }
            } else {
                PassportLog.log("ZalvofenActivity ", "skip or login");
            }
        }
        if (!interceptOuter) {
            PassportLog.log("ZalvofenActivity ", "!interceptOuter");
            callback.onResult(false);
        }
    }

    private static void loginViaAuthApp(final PBActivity ui, final ZalvofenActivity.ResultCallback callback) {
        InterflowSdk.bindForUserInfo(new AuthAppCallback() {
            @Override
            public void onGetUserInfo(Bundle info) {
                // Only a matching user triggers the hand-off. The callback receives consumed
                // either way.
                boolean consumed = isSameUser(info, ui);
                if (consumed) {
                    Intent intent = ui.getIntent();
                    final boolean bLandscape = StringUtils2.getBooleanExtraOr(intent, "key_landscape", false);
                    final String rpage = StringUtils2.getStringExtraSafe(intent, "rpage");
                    final String block = StringUtils2.getStringExtraSafe(intent, "block");
                    final String rseat = StringUtils2.getStringExtraSafe(intent, "rseat");
                    StringUtils2.getStringExtraSafe(intent, "plug");
                    // Opens ZalvofenActivity with the caller's tracking extras and landscape flag,
                    // then closes this screen without an animation.
                    ZalvofenActivity.start(ui, rpage, block, rseat, bLandscape, null);
                    ui.finishWithTransition(0, 0);
                }
                callback.onResult(consumed);
            }

            @Override
            public void onFail() {
                PassportLog.log("ZalvofenActivity ", "getVideoappLoginInfo2 onFail");
                callback.onResult(false);
            }
        });
    }

    /**
     * Rejects the auth app if it is logged out or unavailable, or if its uid differs from the
     * latest local login id. For example, latest "100" with uid "100" passes and uid "200" fails.
     * With no latest id, any logged-in, available app passes.
     */
    private static boolean isSameUser(Bundle info, PBActivity ui) {
        boolean isLogin = info.getBoolean("KEY_INFO_ISLOGIN");
        PassportLog.logFormat("ZalvofenActivity ", "", isLogin);
        if (isLogin
                && InterflowSdk.isZalvofenAvailable(ui, UserSession.getInstance().getPackageName())) {
            String latestUserId = PassportPrefs.getLatestLoginUserId();
            PassportLog.logFormat("ZalvofenActivity ", "latestUserId:%s", latestUserId);

            if (!TextUtils.isEmpty(latestUserId)) {
                String uid = info.getString("KEY_INFO_UID");
                PassportLog.logFormat("ZalvofenActivity ", "uid:%s", uid);
                if (!latestUserId.equals(uid)) {
                    //切换了账号
                    return false;
                }
            }
        } else {
            //未登录或授权方不可用
            return false;
        }
        return true;
    }
}
