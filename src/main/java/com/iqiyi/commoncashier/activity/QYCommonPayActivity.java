/*
 * Routes an incoming payment uri to one cashier page, which is hosted as a fragment in a single
 * container layout. onCreate passes the intent through sanitizeIntent, applies theme and
 * orientation, stores the uri and hands it to dispatchUri; onNewIntent also calls dispatchUri for
 * later uris. A non-empty cashierType picks a page directly. Without one, a fixed set of fromtype
 * values triggers requestCashier, and the class of the response's info object then picks the
 * cashier page or the recharge page. Most routes clear the fragment stack before adding their
 * page, and failures end in a toast and finish.
 */
package com.iqiyi.commoncashier.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.base.PayBaseActivity;
import com.iqiyi.basepay.dialog.PayDialog;
import com.iqiyi.basepay.pingback.QosKeys;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.util.YouthModeUtils;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.fragment.CashierFragment;
import com.iqiyi.commoncashier.fragment.CashierPayFragment;
import com.iqiyi.commoncashier.fragment.HalfRechargeFragment;
import com.iqiyi.commoncashier.fragment.QiDouPhonePayFragment;
import com.iqiyi.commoncashier.fragment.QiDouRechargeFragment;
import com.iqiyi.commoncashier.fragment.QidouPadFragment;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.model.CashierModel;
import com.iqiyi.commoncashier.model.RechargeInfo;
import com.iqiyi.commoncashier.presenter.CashierPresenter;
import com.iqiyi.commoncashier.presenter.QidouPresenter;
import com.iqiyi.commoncashier.request.CashierApi;
import com.iqiyi.commoncashier.theme.RemoteThemeParser;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Hosts the common cashier pages and picks one from the "cashierType" of the incoming uri,
 * or requests the cashier data first when no type is given.
 */
public class QYCommonPayActivity extends PayBaseActivity  {

    /**
     * Set once in onCreate; onNewIntent dispatches its new uri without updating this field, so
     * getCashierUri keeps returning the first uri.
     */
    private Uri cashierUri;
    /**
     * Latest request started by requestCashier, kept so onDestroy can cancel it; each call
     * overwrites it.
     */
    private HttpRequest<CashierModel> cashierRequest;

    @Override
    public void showLoading() {
        showLoadingText("");
    }

    public Uri getCashierUri() {
        return cashierUri;
    }

    @Override
    public void showLoadingText(String msg) {
        // A dialog that is still showing is dismissed before a new one is created, so repeated
        // calls do not stack loading dialogs.
        if (defaultDialog != null && defaultDialog.isShowing()) {
            defaultDialog.dismiss();
        }
        defaultDialog = PayDialog.create(this);
        // The loading color is one of two fixed values, chosen by whether a VIP user is logged in.
        boolean vipLoggedIn = PayBaseInfoUtils.isVipLoggedIn(this);
        defaultDialog.showDefaultLoading(msg, vipLoggedIn ? 0xffeb7f13 : 0xffff7e00);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intentOld = getIntent();
        CommonUtils.sanitizeIntent(intentOld);
        super.onCreate(savedInstanceState);
        // Portrait is locked unless the device runs API 26 with a target SDK above 26, and it is
        // also skipped when isDarkMode reports true.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                || getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.O) {
            if (!PayBaseInfoUtils.isDarkMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        ThemeManager.applyTheme(this, PayBaseInfoUtils.isVipLoggedIn(this));
        RemoteThemeParser.loadRemoteConfig();
        CommonUtils.setStatusBarColor(this, ResourceManager.getInstance().getColor("color_ff191919_ff202d3d"));
        setContentView(R.layout.p_base_trans_maincontainer);

        if (!AppInfoUtils.isDebugMode()) {
            ToastUtils2.showToast(this, "请先登录");
            finish();
            return;
        }

        CommonUtils.hideSoftKeyboard(this);

        // A null intent finishes without a toast, while a null uri below shows the data error
        // toast before finishing.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        cashierUri = CommonUtils.getIntentData(intent);
        if (cashierUri == null) {
            ToastUtils2.showToast(this, getString(R.string.p_getdata_error) + ".");
            finish();
            return;
        }
        // Only the literal "0" turns the flag off: isSupportDarkMode=0 gives false, while a
        // missing parameter (null) or any other value gives true.
        String isSupportDarkMode = cashierUri.getQueryParameter("isSupportDarkMode");
        PayBaseInfoUtils.enabled = !"0".equals(isSupportDarkMode);
        dispatchUri(cashierUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request started by requestCashier, so it is not left running once the
        // activity is destroyed.
        if (cashierRequest != null) {
            cashierRequest.cancel();
        }
        ForPayManager.release();
        defaultDialog = null;
        QosKeys.clearTag();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is routed again from the start, including the youth mode check.
        dispatchUri(CommonUtils.getIntentData(intent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.hideSoftKeyboard(this);
    }

    /**
     * Falls back to 0 for a null uri or for a value parseIntOr cannot parse; for example,
     * fromtype=1012 gives 1012.
     */
    private int getFromType(Uri uri) {
        int fromType = 0;
        if (uri != null) {
            fromType = ParseUtils.parseIntOr(uri.getQueryParameter("fromtype"), 0);
        }
        return fromType;
    }

    /**
     * Does nothing when the layout has no pay_root_layout view.
     */
    private void applyTransparentBackground() {
        View rootView = findViewById(R.id.pay_root_layout);
        if (rootView != null) {
            rootView.setBackgroundResource(R.color.transparent60);
        }
    }

    /**
     * Dispatch the uri according to the "cashierType".
     */
    public void dispatchUri(Uri uri) {
        // Youth mode is checked before the uri, so it ends the activity with its hint toast even
        // when the uri is valid.
        if (YouthModeUtils.isYouthMode(this)) {
            ToastUtils2.showToastRes(this, R.string.p_special_youth_hint);
            finish();
            return;
        }
        if (uri == null) {
            finish();
            return;
        }
        // The theme is applied again with false on every dispatch, whereas onCreate passed the VIP
        // login state.
        ThemeManager.applyTheme(this, false);
        String cashierType = uri.getQueryParameter("cashierType");
        boolean emptyCashierType = CommonUtils.isEmpty(cashierType);
        if (emptyCashierType) {
            // The stack is cleared even when no request follows, so an unlisted fromtype leaves
            // the container empty without finishing. For example, fromtype=1003, or a missing
            // fromtype (0), adds nothing.
            clearFragmentStack();
            int fromType = getFromType(uri);
            // Only these twelve fromtype values request cashier data; the response then decides
            // which page is shown.
            boolean cashierRequired = fromType == 1000
                    || fromType == 1005
                    || fromType == 1001
                    || fromType == 1006
                    || fromType == 1007
                    || fromType == 1008
                    || fromType == 1009
                    || fromType == 1010
                    || fromType == 1011
                    || fromType == 1002
                    || fromType == 1012
                    || fromType == 1013;
            if (cashierRequired) {
                requestCashier(uri);
            }
            return;
        }
        int cashierTypeInt;
        // Maps the type name to a code. "common" and "withholding" lead to the same page, and any
        // other name becomes -1, which finishes the activity.
        switch (cashierType) {
            case "common":
                cashierTypeInt = 0;
                break;
            case "withholding":
                cashierTypeInt = 1;
                break;
            case "qidou":
                cashierTypeInt = 2;
                break;
            case "half_qidou":
                cashierTypeInt = 3;
                break;
            case "tel_qidou":
                cashierTypeInt = 4;
                break;
            default:
                cashierTypeInt = -1;
                break;
        }
        switch (cashierTypeInt) {
            case 1:
            case 0:
                launchWithholding(uri);
                break;
            case 2:
                launchQidou(uri);
                break;
            case 3:
                launchHalfQidou(uri);
                break;
            case 4:
                launchTelPay(uri);
                break;
            default:
                finish();
                break;

        }
    }

    /**
     * Picks the page by isDarkMode: when it is true, a CashierPresenter is built around the
     * CashierFragment and not kept here; when it is false, CashierPayFragment is used.
     */
    private void launchWithholding(Uri uri) {
        clearFragmentStack();
        applyTransparentBackground();
        boolean enable = PayBaseInfoUtils.isDarkMode();
        if (enable) {
            CashierFragment fragment = CashierFragment.newInstance(uri);
            new CashierPresenter(fragment);
            addFragment(fragment, true);
        } else {
            addFragment(CashierPayFragment.newInstance(uri), true);
        }
    }

    /**
     * Unlike launchWithholding, only the isDarkMode branch sets the transparent background; the
     * other branch keeps the container's default background.
     */
    private void launchQidou(Uri uri) {
        clearFragmentStack();
        boolean iPadUi = PayBaseInfoUtils.isDarkMode();
        if (iPadUi) {
            applyTransparentBackground();
            QidouPadFragment fragment = QidouPadFragment.newInstance(uri);
            new QidouPresenter(fragment);
            addFragment(fragment, true);
        } else {
            addFragment(QiDouRechargeFragment.newInstance(uri), true);
        }
    }

    private void launchHalfQidou(Uri uri) {
        clearFragmentStack();
        applyTransparentBackground();
        addFragment(HalfRechargeFragment.newInstance(uri), true);
    }

    /**
     * Adds the phone payment page without clearing the stack, so it goes on top of any page
     * already added.
     */
    private void launchTelPay(Uri uri) {
        addFragment(QiDouPhonePayFragment.newInstance(uri), true);
    }

    /**
     * Same page as launchTelPay, reached from handleRecharge when fromtype is 1012; it also leaves
     * the stack as it is.
     */
    private void launchTelPayFromRecharge(Uri uri) {
        addFragment(QiDouPhonePayFragment.newInstance(uri), true);
    }

    /**
     * Shows the loading dialog, stores the request for cancellation in onDestroy, and enqueues it.
     * Each callback dismisses the dialog first.
     */
    public void requestCashier(final Uri uri) {
        showLoading();
        cashierRequest = CashierApi.getCashierInfo(this, uri);
        cashierRequest.enqueue(new ResponseCallback<CashierModel>() {
            @Override
            public void onSuccess(CashierModel m) {
                defaultDialog.dismiss();
                // A null model, a null info object, or an info object of a class other than
                // CashierInfo or RechargeInfo all end in showNetworkError.
                if (m == null) {
                    showNetworkError();
                    return;
                }
                Object info = m.cashierInfoObject;
                if (info == null) {
                    showNetworkError();
                    return;
                }
                if (info instanceof CashierInfo) {
                    showCashier(uri, (CashierInfo) info);
                } else if (info instanceof RechargeInfo) {
                    handleRecharge(uri, (RechargeInfo) info);
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onError(Exception e) {
                defaultDialog.dismiss();
                showNetworkError();
            }
        });
    }

    /**
     * Accepts only a cashier_type equal to "qidou", so a null type also falls to the error. With
     * fromtype 1012 it opens the phone payment page, and with any other fromtype it opens the
     * recharge page with the fetched info.
     */
    private void handleRecharge(Uri uri, RechargeInfo qidouInfo) {
        if ("qidou".equals(qidouInfo.cashier_type)) {
            int fromType = getFromType(uri);
            if (fromType == 1012) {
                launchTelPayFromRecharge(uri);
            } else {
                openRecharge(qidouInfo, uri);
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * Unlike the cashierType route, the fetched CashierInfo is passed to the fragment along with
     * the uri.
     */
    private void showCashier(Uri uri, CashierInfo cashierInfo) {
        clearFragmentStack();
        applyTransparentBackground();
        addFragment(CashierPayFragment.newInstance(uri, cashierInfo), true);
    }

    private void openRecharge(RechargeInfo qiDouInfo, Uri uri) {
        clearFragmentStack();
        addFragment(QiDouRechargeFragment.newInstance(qiDouInfo, uri), true);
    }

    /**
     * Every failure in the request path ends here with a network error toast, and the activity is
     * finished.
     */
    private void showNetworkError() {
        ToastUtils2.showToast(this, "网络数据获取异常！");
        finish();
    }
}
