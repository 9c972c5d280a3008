/*
 * Starts a web-page account merge when a server check returns the code P02040, then finishes the
 * login once the page reports back. launchMerge takes the shared SportMergeBean from UserSession,
 * records the login type on it, builds the confirmation URL through buildMergeUrl and
 * formatMergeUrl, and opens PWebViewActivity for a result with request code 7000. The host must
 * pass the result for that request code to handleMergeResult. handleMergeResult writes the
 * returned auth data into the same bean and then requests the auth cookie through
 * PassportBusinessApi.
 */
package app.ixlator;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import passport.ui.common.util.DialogUtils;

import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.utils.AppTypeUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

import passport.ui.dialog.PassportDialogs;

/**
 * 运动账号合帐
 */
public class IxlaTorHelper {

    /**
     * 触发合帐跳转
     */
    public static boolean launchMerge(PBActivity ui, Fragment fragment, String userEnterPhoneNum, int loginType) {
        boolean launched = true;
        // Only this exact code starts a merge. Any other value, including null, returns false so
        // the caller keeps handling the response.
        if ("P02040".equals(userEnterPhoneNum)) {
            SportMergeBean mergeBean = UserSession.getInstance().getMergeBean();
            // The login type is kept on the shared bean and also placed in the URL below.
            mergeBean.loginType = loginType;
            String url = buildMergeUrl(mergeBean, loginType);
            // 7000 is the request code that SmsLoginFragment.onActivityResult matches to call
            // handleMergeResult.
            PWebViewActivity.launchForResult(ui, fragment, url, 7000, 45);
        } else {
            launched = false;
        }
        return launched;
    }

    /**
     * 合帐后，处理结果
     */
    public static void handleMergeResult(final PBActivity ui, int resultCode, Intent data) {
        // A cancelled or failed page stores nothing and sends no cookie request.
        if (resultCode != Activity.RESULT_OK) {
            PassportLog.log("PsdkIxlaTorHelper: ", "result code is not ok ,so return");
            return;
        }

        String authCode = StringUtils2.getStringExtraSafe(data, "authCode");
        // serviceId falls back to 1 when the extra is absent.
        int serviceId = StringUtils2.getIntExtraOr(data, "serviceId", 1);
        String phoneNum = StringUtils2.getStringExtraSafe(data, "phoneNumber");
        String areaCode = StringUtils2.getStringExtraSafe(data, "areaCode");
        PassportLog.log("PsdkIxlaTorHelper: ", "parseTokenAndMergeLogin phoneNum is : " + phoneNum + " areaCode is : " + areaCode);
        //存储authcode等数据到mergeBean中去
        SportMergeBean ixlaTorBean = UserSession.getInstance().getMergeBean();
        // With no bean in the session, the returned values are dropped, but the cookie request
        // below is still sent.
        if (ixlaTorBean != null) {
            ixlaTorBean.authCode = authCode;
            ixlaTorBean.serviceId = serviceId;
            // A phone number the user already typed is kept. The page's number only fills an empty
            // field.
            if (StringUtils2.isEmpty(ixlaTorBean.userEnterPhoneNum)) {
                ixlaTorBean.userEnterPhoneNum = phoneNum;
            }
            if (StringUtils2.isEmpty(ixlaTorBean.areaCode)) {
                ixlaTorBean.userEnterAreaCode = areaCode;
            }
        }

        // Every callback branch below dismisses this progress view.
        ui.showProgressMessage(null);
        PassportBusinessApi.ixlaTorGetAuthCookie(new AccountCallback() {
            @Override
            public void onFailed(String errorcode, String errormsg) {
                ui.dismissLoading();
                PassportDialogs.showErrorDialogWithTracking(ui, errormsg, null);

            }

            @Override
            public void onSuccess() {
                ui.dismissLoading();
                // Success closes the whole hosting activity, not just the login page.
                ui.finish();
            }

            @Override
            public void onNetworkError() {
                ui.dismissLoading();
                ToastUtils2.showToastRes(ui, R.string.psdk_net_err);
            }
        });
    }

    /**
     * Server-supplied values win over what the user typed. For example, with cellPhoneNum empty
     * and userEnterPhoneNum set, the user's number is formatted and used, and the area code falls
     * back the same way.
     */
    public static String buildMergeUrl(SportMergeBean mergeBean, int loginType) {
        String from = AppTypeUtils.isSportApp() ? "sportApp" : "app";
        String phoneNum = mergeBean.cellPhoneNum;
        if (StringUtils2.isEmpty(phoneNum)) {
            phoneNum = DialogUtils.formatPhone("", mergeBean.userEnterPhoneNum);
        }

        String areaCode = mergeBean.areaCode;
        if (StringUtils2.isEmpty(areaCode)) {
            areaCode = mergeBean.userEnterAreaCode;
        }
        //注意：在手机号为空的情况下，区号不传
        if (StringUtils2.isEmpty(phoneNum)) {
            areaCode = "";
        }
        return formatMergeUrl(from, mergeBean.mergeConfirmToken, mergeBean.mergeConfirmType, loginType, phoneNum, areaCode);
    }

    /**
     * Joins the query in a fixed order: from, mergeToken, type, loginType, phone, area.
     */
    private static String formatMergeUrl(String from, String mergeConfirmToken, int mergeConfirmType, int loginType, String cellPhoneNum, String areaCode) {
        return "https://www.videoapp.example/common/mergeConfirm.html?from=" + from + "&mergeToken=" + mergeConfirmToken
                + "&type=" + mergeConfirmType + "&loginType=" + loginType + "&phone=" + cellPhoneNum + "&area=" + areaCode;
    }
}
