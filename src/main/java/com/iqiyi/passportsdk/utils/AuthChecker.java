/*
 * Checks, after launch and on return to the foreground, whether the stored login is still valid,
 * and raises auth errors when it is not. initPassportFirstLogic clears firstInitEnd and, 8 seconds
 * later, checks login state and device type. It then refreshes self info with the auth cookie and
 * renews and refreshes that cookie. Each terminal branch sets firstInitEnd back to true.
 * Foreground refreshes from registerAppLifecycle are skipped until then and are throttled by a
 * stored last-check time. The two volatile flags are shared between the delayed job, network
 * callbacks and lifecycle callbacks.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Application;

import com.iqiyi.passportsdk.PassportFontObserver;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.ListenerHolder;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;

/**
 * 鉴权检查器，在APP自动刷新账户状态有效性时，检测鉴权是否失败。
 */
public class AuthChecker {

    /**
     * Gates onFirstEnter: the first self-info refresh runs only while this is true.
     */
    private static volatile boolean firstLogic = true;

	/**
	 * False from initPassportFirstLogic until the first check ends. That happens on logout, a
	 * device type change, a missing cookie, a failed or offline refresh, or any outcome of the
	 * cookie renewal. While it is false, foreground refreshes are ignored.
	 */
	private static volatile boolean firstInitEnd;

	/**
	 * Synchronized so concurrent callers check firstLogic one at a time.
	 */
	private static synchronized void onFirstEnter() {
        if(!firstLogic) {
            firstLogic = false;
            PassportLog.log("AuthChecker-->", "initPassportFirstLogic is not first ,so return");
            return;
        }

        refreshSelfInfo(true);
    }

	/**
	 * An empty stored type counts as unchanged, so a run with no recorded type goes on to the
	 * refresh.
	 */
	private static boolean isDeviceTypeUnchanged() {
		String lastType = PassportPrefs.getLastUserDeviceType();
		String now = DeviceUtils.getDeviceType();
		if(StringUtils2.isEmpty(lastType)) {
            PassportLog.log("AuthChecker-->", "last deviceType is null");
			return true;
		}
        PassportLog.log("AuthChecker-->", "last deviceType is: " +lastType + " and now is: "+now);
		
		return lastType.equals(now);
	}
	
	private static void cancelPendingRequests() {
        PassportLoginManager.getInstance().cancelPending();
	}

	public static void initPassportFirstLogic() {
        PassportLog.log("AuthChecker-->", "initPassportFirstLogic start");
        setFirstInitEnd(false);
		// The 8000 ms delay postpones all three steps past startup. Pending login requests are
		// cancelled only after the refresh and app-key requests have been issued.
		JobUtils.executeDelayed(new Runnable() {
			public void run() {
				refreshUserInfoAsync();
				runIfaceInit();
				cancelPendingRequests();
			}
		}, 8000);
	}

	private static boolean isFirstInitEnd() {
        PassportLog.log("AuthChecker-->", "isFirstInitEnd : " + firstInitEnd);
		return firstInitEnd;
	}
	
	private static void runIfaceInit() {
		PassportBusinessApi.requestMobileAppKey();
	}
	
	private static void renewAfterBackground() {
		refreshSelfInfo(false);
		runIfaceInit();
	}
	
	private static void refreshUserInfoAsync() {
        PassportLog.log("AuthChecker-->", "refreshUserInfoAsyncForFirstEnter enter");
		if(!AppContext.isLoggedIn()) {
            setFirstInitEnd(true);
            PassportLog.log("AuthChecker-->", "current user is logout, so not update info");
			return;
		}
		// If the device type is unchanged, listeners are notified and the refresh runs on a
		// background job. If it changed, relogin is flagged and auth error BBB001 is raised and
		// reported without contacting the server.
		if(isDeviceTypeUnchanged()) {
			JobUtils.execute(new Runnable() {
				public void run() {
					ListenerHolder.notifyListener();
					onFirstEnter();
				}
			});
		} else {
			AppContext.setNeedRelogin(true);
			AppContext.errorHandler.onAuthError("", "BBB001");
			PingbackContext.getInstance().setPageInfo("deviceTypeChange", "deviceTypeChange", "");
			LoginPingback.reportPhotLoginFailed("AuthCheckerRfInfo");
            setFirstInitEnd(true);
			logActionEvent("BBB001");
		}
	}
	
	/**
	 * Only A00001 and A00005 count as auth errors; any other failure code leaves the login in
	 * place.
	 */
	public static boolean isAuthError(String code) {
		return "A00001".equals(code) || "A00005".equals(code);
	}
	
	/**
	 * 更新cookie
	 */
	private static void refreshAuthCookie(String authCookie) {
		// The cookie refresh is skipped while the login manager reports status 1.
		if(PassportLoginManager.getInstance().getLoginStatus() != 1) {
			PassportLoginManager.getInstance().refreshCookie(authCookie, null);
		}
	}
	
	private static void renewAuthCookie(String authCookie) {
		// Every outcome ends the first-init phase, and only A00001 and A00005 are forwarded to the
		// error handler.
		PassportLoginManager.getInstance().renewCookie(authCookie, new AccountCallback() {

			@Override
			public void onFailure(String code, String msg) {
				if (isAuthError(code)) {
					AppContext.errorHandler.onAuthError(msg, code);
				}
				PassportLog.log("AuthChecker-->", "renewAuthCookie failed: " + code);
                setFirstInitEnd(true);
			}

			@Override
			public void onSuccess() {
				PassportLog.log("AuthChecker-->", "renewAuthCookie success");
                setFirstInitEnd(true);
			}

			@Override
			public void onNetworkError() {
                setFirstInitEnd(true);
			}

		}, true);
	}
	
	/**
	 * 上报鉴权错误日志
	 */
	private static void logActionEvent(String code) {
		LoginPingback.reportProviderVerifyFailed("", code);
	}

    private static void refreshSelfInfo(final boolean isFirst) {
        final String authCookie = PassportAccountInfo.getAuthCookie();
        if(StringUtils2.isEmpty(authCookie)) {
            PassportLog.log("AuthChecker-->", "authcookie is null , so return");
            if(isFirst) {
                setFirstInitEnd(true);
            }
            return;
        }
        // A foreground refresh (isFirst false) is dropped while the first check is still running.
        if(!isFirst && !isFirstInitEnd()) {
            PassportLog.log("AuthChecker-->", "is not first time or renew is not end, so return  : isFirst : " + isFirst + " isFirstInitEnd : " + isFirstInitEnd());
            return;
        }
        PassportLoginManager.getInstance().refreshSelfInfo(false, authCookie, false, "", false, true, new AccountCallback() {
            @Override
            public void onFailure(String code, final String msg) {
                PassportLog.log("AuthChecker-->", "refresh selfInfo error, code :" + code + "msg: "+msg);
                if (isAuthError(code)) {
                    AppContext.setNeedRelogin(true);
                    // The error handler runs through a post on StringUtils2.mainHandler rather
                    // than on the callback's thread.
                    StringUtils2.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppContext.errorHandler.onAuthError(msg, code);
                        }
                    });
                }
                if(isFirst) {
                    LoginPingback.reportHotLogin(code, msg, "info.action");
                    setFirstInitEnd(true);
                }
            }

            @Override
            public void onSuccess() {
                // On the first success the flag stays false until renewAuthCookie reports back.
                // refreshAuthCookie starts right away without waiting for it.
                if(isFirst) {
                    LoginPingback.reportHotLogin("A00000", "success", "info.action");
                    renewAuthCookie(authCookie);
                    refreshAuthCookie(authCookie);
                }
            }

            @Override
            public void onNetworkError() {
                PassportLog.log("AuthChecker-->", "refresh selfInfo error, onNetworkError");
                if(isFirst) {
                    PingbackContext.getInstance().setPageInfo("onNetworkError", "onNetworkError", "info.action");
                    LoginPingback.reportPhotLoginSuccess("AcOnNetworkError");
                    setFirstInitEnd(true);
                }
            }
        });
    }

    private static void setFirstInitEnd(boolean flag) {
        PassportLog.log("AuthChecker-->", "setFirstInitEnd : " + flag);
        firstInitEnd = flag;
    }

	public static void registerAppLifecycle(Application app) {
		PassportFontObserver observer = new PassportFontObserver();
		observer.registerActivityCallbacks(app);
		observer.addAppObserver(new PassportFontObserver.AbstractAppLifecycleObserver() {

			@Override
			public void onAppStart() {
                PassportLog.log("AuthChecker-->", "onBackToFont");
                if(!isFirstInitEnd()) {
                    PassportLog.log("AuthChecker-->", "isFirstInitEnd not end ,so return");
                    return;
                }
                long lastTime = PassportPrefs.getLastCheckAuthCookieTime();
                long now = System.currentTimeMillis();
                //单位是分钟
                if((now - lastTime) > PassportPrefs.getIosSwitchDuration() * 60 * 1000L) {
                    PassportPrefs.setLastCheckAuthCookieTime(now);
                    renewAfterBackground();
                } else {
                    PassportLog.log("AuthChecker-->", "onBackToFont within 5 minute");
                }
			}

			@Override
			public void onAppStop() {
				PassportLog.log("AuthChecker-->", "onFontToBack");
			}

		});
	}
	
}
