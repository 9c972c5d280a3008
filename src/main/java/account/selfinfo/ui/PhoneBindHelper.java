/*
 * Static helpers for the account settings page that bind or unbind linked accounts through
 * PassportExtraApi and show the result. A successful bind or unbind shows a toast, updates
 * SnsBindInfo and refreshes the fragment's buttons. When the server answers false, the flow falls
 * back to sending an SMS code to the stored phone number. VcodeCallback then handles the send
 * result: it opens the code entry page on success and shows an over-limit dialog, a security check
 * or a toast on failure.
 */
package account.selfinfo.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import passport.ui.common.util.DialogUtils;
import app.account.setting.PhoneAccountSettingsFragment;
import app.login.dialog.ConfirmDialog;
import passport.ui.dialog.PassportDialogs;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.SnsBindInfo;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.base.PUIPageActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;

public class PhoneBindHelper {

	/**
	 * 发送短信验证码
	 * 
	 * @param pageAction
	 * @param activity
	 */

	public static void sendSmsCode(int pageAction, final int resultCode, final PUIPageActivity activity) {
		// Phone number and area code come from the stored account, not from the caller.
		final String phoneNumber = PassportAccountInfo.getUserPhone();
		String areaCode = PassportAccountInfo.getAreaCode();
		// The callback receives pageAction as its pageType and resultCode as its pageAction, so
		// later code that reads pageAction sees values such as 18 to 21.
		PassportAccountApi.getInstance().sendVerifyCode(pageAction, phoneNumber, areaCode,
				new VcodeCallback(activity, phoneNumber, areaCode, pageAction, resultCode, "setting_account"));
	}

	public static void requestPhoneUnbind(PUIPageActivity activity, PhoneAccountSettingsFragment fragment) {
		// requestPhoneUnbind and requestPhoneBind use type 29, and the account pair below uses
		// type 4. Each passes its own pageAction and resultCode to createCallback.
		PassportExtraApi.snsUnBind2(29, createCallback(activity, fragment, 29, 51, 20));
	}

	public static void requestPhoneBind(String uid, PUIPageActivity activity, PhoneAccountSettingsFragment fragment) {
		PassportExtraApi.snsBind2(29, "", "", "", uid, createCallback(activity, fragment, 29, 50, 18));
	}

	public static void requestAccountUnbind(PUIPageActivity activity, PhoneAccountSettingsFragment fragment) {

		PassportExtraApi.snsUnBind2(4, createCallback(activity, fragment, 4, 51, 21));

	}

	/**
	 * Missing keys in jsonObject are read through JsonUtils.optString, which does not throw on an
	 * absent key.
	 */
	public static void bindByAccessToken(JSONObject jsonObject, PUIPageActivity activity, PhoneAccountSettingsFragment fragment) {
		PassportExtraApi.snsBind2(4, JsonUtils.optString(jsonObject, "uid"),
				JsonUtils.optString(jsonObject, "access_token"),
				JsonUtils.optString(jsonObject, "expires_in"), "",
				createCallback(activity, fragment, 4, 50, 19));
	}

	/**
	 * type, pageAction and resultCode are captured for the reply. resultCode 18 or 19 selects the
	 * bind strings and any other value the unbind strings.
	 */
	private static RequestCallback<Boolean> createCallback(final PUIPageActivity activity, final PhoneAccountSettingsFragment fragment, final int type, final int pageAction, final int resultCode) {
		return new RequestCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
				if (activity == null) {
					return;
				}
				activity.dismissLoading();
				// A false answer is not treated as an error; it starts SMS verification for the
				// same action instead.
				if (aBoolean) {
					if (resultCode == 18 || resultCode == 19) {
						ToastUtils2.showToastRes(activity, org.velreren.android.video.ui.account.R.string.psdk_phone_my_account_bind_success);
					} else {
						ToastUtils2.showToastRes(activity, org.velreren.android.video.ui.account.R.string.psdk_phone_my_account_unbind_success);
					}
					// pageAction 50 records the type as verified and any other value records it as
					// not verified.
					SnsBindInfo.updateVerifyState(type, pageAction == 50);
					// The fragment is refreshed only while it is still added, because the reply
					// can arrive after it has been removed.
					if (null != fragment && fragment.isAdded()) {
						fragment.refreshSnsBindButtons();
					}
				} else {
					sendSmsCode(pageAction, resultCode, activity);
				}
			}

			@Override
			public void onFailed(Object error) {
				if (activity == null) {
					return;
				}
				activity.dismissLoading();
				// A String error is the server's message and is shown in a dialog. Any other error
				// object counts as a network failure.
				if (error instanceof String) {
					String title;
					if (resultCode == 18 || resultCode == 19) {
						title = activity.getString(org.velreren.android.video.ui.account.R.string.psdk_phone_my_account_bind_fail);
					} else {
						title = activity.getString(org.velreren.android.video.ui.account.R.string.psdk_phone_my_account_unbind_fail);
					}
					ConfirmDialog dialog = null;
					dialog.showOkDialog(activity, title, (String) error, (DialogInterface.OnDismissListener) null);
				} else {
					ToastUtils2.showToastRes(activity, org.velreren.android.video.ui.account.R.string.psdk_tips_network_fail_and_try);
				}
			}
		};
	}

	/**
	 * Carries what the code entry page or the over-limit dialog needs once the SMS request
	 * finishes. source is used only as the pingback tag.
	 */
	private static class VcodeCallback implements PassportVcodeCallback {
		PBActivity activity;
		String phoneNumber;
		String areaCode;
		int pageType;
		int pageAction;
		String source;

		private VcodeCallback(PBActivity activity, String phoneNumber, String areaCode, int pageType, int pageAction, String source) {
			this.activity = activity;
			this.phoneNumber = phoneNumber;
			this.areaCode = areaCode;
			this.pageType = pageType;
			this.pageAction = pageAction;
			this.source = source;
		}

		@Override
		public void onSuccess() {
			if (activity == null) {
				return;
			}
			activity.dismissLoading();
			ToastUtils2.showToastRes(activity, org.velreren.android.video.ui.account.R.string.psdk_phone_email_register_vcodesuccess);
			DialogUtils.dismissDialog(activity);
			Bundle bundle = new Bundle();
			bundle.putString("phoneNumber", phoneNumber);
			bundle.putString("areaCode", areaCode);
			bundle.putInt("page_action_vcode", pageAction);
			// The bundle passes the number, area code and action on to the code entry page.
			activity.startCode36(activity, 36, true, bundle);
		}

		@Override
		public void onSmsCodeFailed(String code, String msg) {
			if (activity == null) {
				return;
			}
			activity.dismissLoading();
			PingbackSender.sendClickPingback("psprt_P00174", source);
			// When the activity recognises pageAction, the over-limit dialog is shown. Otherwise a
			// toast shows the server message, or the default over-limit text if the message is
			// empty.
			if (activity.isKnownCode(pageAction)) {
				showOverLimitDialog(activity, false, phoneNumber, areaCode, pageAction, msg);
			} else {
				String message;
				if (StringUtils2.isEmpty(msg)) {
					message = activity.getString(R.string.psdk_sms_over_limit_tips);
				} else {
					message = msg;
				}
				ToastUtils2.showToast(activity, message);
			}
		}

		@Override
		public void onError(String code, String msg) {
			if (activity == null) {
				return;
			}
			activity.dismissLoading();
			AccountInfo info = UserSession.getInstance().getUserInfo();
			// Error P00223, when the user status is not 3, opens a security verify step with
			// request code 3456 plus pageAction, for example 3474 for pageAction 18. Any other
			// error is only shown as a toast.
			if ("P00223".equals(code) && info.getStatus() != 3) {
				DialogUtils.showSecurityVerify(activity, null, 3456 + pageAction, info.getVerifyToken(), pageType);

			} else {
				ToastUtils2.showToast(activity, msg);
			}
		}

		@Override
		public void onNetworkFailure(Object msg) {
			if (activity == null) {
				return;
			}
			activity.dismissLoading();
			ToastUtils2.showToastRes(activity, org.velreren.android.video.ui.account.R.string.psdk_tips_network_fail_and_try);
		}
	}

	/**
	 * 短信发送超过今日限制，弹出dialog
	 */
	private static void showOverLimitDialog(final PBActivity activity, final boolean isQuit, final String phoneNumber, final String areaCode, final int pageAction, String msg) {
		// Nothing is shown for a finishing or destroyed activity, because the dialog would need a
		// live window.
		if (!StringUtils2.isActivityAlive(activity)) {
			return;
		}
		String phoneInfo = "";
		if (StringUtils2.isEmpty(msg)) {
			phoneInfo = activity.getString(R.string.psdk_sms_over_limit_tips);
		} else {
			phoneInfo = msg;
		}

		// isQuit only changes the cancel label; the single caller in this file passes false.
		String cancel = isQuit ? activity.getString(R.string.psdk_quit) : activity.getString(R.string.psdk_btn_cancel);
		PingbackSender.sendShowPingback("sxdx_dxsx");

		PassportDialogs dialogs = null;
		// The confirm button clears the SMS over-limit flag before starting the other verification
		// flow, and then sends a click pingback.
		dialogs.showConfirmDialog(activity, null, phoneInfo, cancel, null, activity.getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.iqiyi.psdk.base.config.PsdkLoginFlow.getInstance().setSmsOverLimit(false);
				activity.startInspect(isQuit, phoneNumber, areaCode, pageAction);
				PingbackSender.sendClickPingback("sxdx_dxsx_sxyz", "sxdx_dxsx");
			}
		}, "");
	}

	/**
	 * The request and the callback use the stored area code, while the caller's areaCode is sent
	 * only as the extra argument and does not reach the code entry bundle.
	 */
	public static void sendSmsCodeWithArea(PBActivity activity, String phoneNumber, String areaCode, int pageType, int pageAction, String source) {
		String areaCode_ = PassportAccountInfo.getAreaCode();
		PassportAccountApi.getInstance().sendVerifyCodeWithExtra(pageType, phoneNumber, areaCode_, areaCode, new VcodeCallback(activity, phoneNumber, areaCode_, pageType, pageAction, source));
	}
}
