/*
 * Runs the settings screen: it labels rows that reuse one key/value/arrow layout, routes their
 * clicks to screens, web pages or dialogs, and keeps the Weibo and notification rows in step with
 * outside state. fetchPageData creates the presenter and asks for bind info, which returns through
 * onBindInfoLoaded. Weibo binding goes through the SDK authorize flow, fed by onActivityResult,
 * then through the presenter to onBindResult. weiboBound decides whether a Weibo click offers
 * binding or the unbind tip. Login and logout events show the logout button or close the page.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.iqmall.utils.MallNavigator;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.util.notify.NotifyPermissionSetting;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BindInfo;
import com.iqiyi.mall.fanfan.beans.ThirdPartyInfo;
import com.iqiyi.mall.fanfan.listener.BindView2;
import com.iqiyi.mall.fanfan.presenter.UserInfoSettingPresenter;
import com.iqiyi.mall.share.weibo.WeiboShareHelper;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.PassportModuleV22;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.sina.weibo.sdk.auth.BaseSsoHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

@Route(path = "/app/ACTIVITY_SETTING")
public class FFSettingActivity extends FFBaseActivity implements View.OnClickListener, BindView2, NotificationUtil.NotificationCenterDelegate {


    /**
     * weiboStatus shows the bound label and is visible only while weiboArrow is hidden; every
     * method that changes one of them also switches the other.
     */
    protected TextView weiboStatus, notifyStatus;

    protected UserInfoSettingPresenter presenter;
    protected WeiboShareHelper weiboAuthHelper;
    protected ImageView weiboArrow;
    /**
     * True only after the server reports status "1" or a bind attempt succeeds; a failed bind sets
     * it back to false.
     */
    protected boolean weiboBound = false;
    protected TextView logoutButton;

    /**
     * Prefills an EditText with the stored proxy value. OK saves whatever text is there, including
     * an empty string, and cancel only dismisses the dialog.
     */
    private void showFlutterProxyDialog() {
        AppConfig appConfig = AppConfig.getInstance();
        String flutterProxy = appConfig.getFlutterProxy();
        EditText inputServer = new EditText(this);
        inputServer.setText(flutterProxy);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.flutter_proxy_setting).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when OK is clicked, not when the dialog is built, so it picks
                // up the user's edits.
                String content = inputServer.getText().toString();
                AppConfig.getInstance().setFlutterProxy(content);
                ToastUtils.showText(FFSettingActivity.this, "flutter proxy 已设置");
            }
        });
        builder.show();
    }

    private void logout() {

        // The result is not handled here; the page closes later, when the logout event reaches
        // didReceivedNotification.
        PassportModuleV22 v22 = PassportModuleV2.getPassportExtraModule();
        v22.sendDataToModule(PassportExBean.obtain(201)); // action 201: log out

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting);
    }

    @Override
    public void initParams() {
        // bindWeibo calls this helper without a null check; onActivityResult does check it.
        weiboAuthHelper = new WeiboShareHelper(this);

    }

    @Override
    public void findViewByIds(View root) {
        // Each row reuses one item layout holding tv_key, tv_value and iv_arrow_right, so those
        // ids are looked up inside the row view, not in the root.
        View weiboItem = root.findViewById(R.id.item_wb);
        TextView weiboKey = weiboItem.findViewById(R.id.tv_key);
        weiboStatus = weiboItem.findViewById(R.id.tv_value);
        weiboArrow = weiboItem.findViewById(R.id.iv_arrow_right);
        weiboArrow.setVisibility(View.VISIBLE);
        // The Weibo row starts in the unbound state, with the arrow shown and the bound label
        // hidden, until bind info says otherwise.
        weiboStatus.setVisibility(View.GONE);
        weiboKey.setText(R.string.bind_wb);
        weiboStatus.setText(R.string.binded);


        View notifyItem = root.findViewById(R.id.item_notify);
        TextView notifyKey = notifyItem.findViewById(R.id.tv_key);
        // notifyStatus gets its text and visibility in onResume, so onResume depends on this
        // assignment having run first.
        notifyStatus = notifyItem.findViewById(R.id.tv_value);
        ImageView notifyArrow = notifyItem.findViewById(R.id.iv_arrow_right);
        notifyKey.setText(R.string.msg_notification);
        notifyArrow.setVisibility(View.VISIBLE);

        View privacyItem = root.findViewById(R.id.item_privacy);
        TextView privacyKey = privacyItem.findViewById(R.id.tv_key);
        ImageView privacyArrow = privacyItem.findViewById(R.id.iv_arrow_right);
        privacyKey.setText(R.string.privacy);
        privacyArrow.setVisibility(View.VISIBLE);

        View appLicenceItem = root.findViewById(R.id.item_app_licence);
        TextView appLicenceKey = appLicenceItem.findViewById(R.id.tv_key);
        ImageView appLicenceArrow = appLicenceItem.findViewById(R.id.iv_arrow_right);
        appLicenceKey.setText(R.string.app_licence);
        appLicenceArrow.setVisibility(View.VISIBLE);

        View deleteAccountItem = root.findViewById(R.id.item_delete_account);
        TextView deleteAccountKey = deleteAccountItem.findViewById(R.id.tv_key);
        ImageView deleteAccountArrow = deleteAccountItem.findViewById(R.id.iv_arrow_right);
        deleteAccountKey.setText(R.string.delete_account);
        deleteAccountArrow.setVisibility(View.VISIBLE);


        View aboutItem = root.findViewById(R.id.item_about_app);
        TextView aboutKey = aboutItem.findViewById(R.id.tv_key);
        ImageView aboutArrow = aboutItem.findViewById(R.id.iv_arrow_right);
        aboutKey.setText(R.string.about_app);
        aboutArrow.setVisibility(View.VISIBLE);

        View flutterItem = root.findViewById(R.id.item_flutter_proxy);
        TextView flutterKey = flutterItem.findViewById(R.id.tv_key);
        ImageView flutterArrow = flutterItem.findViewById(R.id.iv_arrow_right);
        flutterKey.setText(R.string.flutter_proxy_setting);
        flutterArrow.setVisibility(View.VISIBLE);

        flutterItem.setVisibility(View.GONE);

        logoutButton = root.findViewById(R.id.tv_loginout);
        logoutButton.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when a
        // login event later makes it visible.
        logoutButton.setVisibility(UserInfoGetter.getInstance().hasLogin() ? View.VISIBLE : View.INVISIBLE);

        weiboItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        notifyItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        appLicenceItem.setOnClickListener(this);
        deleteAccountItem.setOnClickListener(this);
    }

    @Override
    public void addListener() {
    }

    @Override
    public void fetchPageData() {
        // The presenter is only built here, so it is null until fetchPageData runs; the success
        // callback in bindWeibo checks for that.
        presenter = new UserInfoSettingPresenter(this);
        presenter.fetchBindInfo();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Every click except the privacy row first requires login. A logged-out user is sent to
        // login and the switch is skipped. Because the logout button is invisible while logged
        // out, it can't reach this branch by a click.
        if (viewId != R.id.item_privacy) {
            if (!UserInfoGetter.getInstance().hasLogin()) {
                MallNavigator.login(this);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.item_about_app:
                ActivityRouter.launchActivity(mActivity, "/app/ACTIVITY_ABOUT");
                break;
            case R.id.item_app_licence:
                // This row and the delete-account row both open the shared H5 activity, passing a
                // fixed page address as the extra argument.
                ActivityRouter.launchActivity(this, "/common/ACTIVITY_H5"
                        , "https://mall.company.example/kszt/permitFan190827.html");
                break;
            case R.id.item_delete_account:
                ActivityRouter.launchActivity(this, "/common/ACTIVITY_H5"
                        , "https://m.company.example/m/security/deleteAccount?redirect=&lang=cn&fc=fanfan_android&isHideNav=1");
                break;
            case R.id.item_privacy:
                //隐私保护
                ActivityRouter.launchActivity(this, "/app/ACTIVITY_PRIVACY");
                break;
            case R.id.item_wb:
                //微博
                if (!weiboBound) {
                    FFSimpleDialog dialog = new FFSimpleDialog(this);
                    dialog.setContent(getString(R.string.open_wb_app));
                    dialog.setLeftButton(getString(R.string.cancel));
                    dialog.setRightButton(getString(R.string.open));
                    dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                        @Override
                        public void OnRightClick() {
                            bindWeibo();
                        }

                        @Override
                        public void OnLeftClick() {

                        }
                    });
                    dialog.show();
                } else {
                    // When already bound, unbinding is handled on a separate tip screen, not here.
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_UNBIND_TIP");
                }
                break;
            case R.id.item_notify:
                //通知开关
                if (!NotifyPermissionSetting.isNotificationEnabled(this)) {
                    NotifyPermissionSetting.gotoAppNotificationSetting(this);
                } else {
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_NOTIFY_SETTING");
                }
                break;

            case R.id.item_flutter_proxy:
                showFlutterProxyDialog();
                break;
            case R.id.tv_loginout:
                // Unlike the other cases, logout navigates nowhere; the screen closes when the
                // logout notification arrives.
                logout();
                break;
            default:
                break;
        }
    }

    protected void bindWeibo() {
        weiboAuthHelper.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                // Binds with type "1" and the uid, access token, refresh token and expiry. The
                // expiry value is divided by 1000, so 86400000 would be sent as "86400". cancel
                // and onFailure do nothing, so the row stays unbound.
                if (presenter != null && oauth2AccessToken != null) {
                    presenter.bindThirdPartAccountInfo("1",
                            oauth2AccessToken.getUid(),
                            oauth2AccessToken.getToken(),
                            oauth2AccessToken.getRefreshToken(),
                            String.valueOf(oauth2AccessToken.getExpiresTime() / 1000));
                }

            }

            @Override
            public void cancel() {

            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs each time the screen returns, so the label follows changes made in system
        // settings. When notifications are enabled the text is hidden but keeps its space.
        if (NotifyPermissionSetting.isNotificationEnabled(this)) {
            notifyStatus.setVisibility(View.INVISIBLE);
        } else {
            notifyStatus.setVisibility(View.VISIBLE);
            notifyStatus.setText(R.string.unopened);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo SSO flow returns its result through this callback, so it is forwarded to the
        // helper's SSO handler, which can then call the WbAuthListener set in bindWeibo.
        if (weiboAuthHelper != null) {
            BaseSsoHandler ssoHandler = weiboAuthHelper.getSsoHandler();
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBindInfoLoaded(BindInfo bindInfo) {
        // A null result leaves the row in its unbound initial state. Only status "1" marks it
        // bound, and no other status undoes an earlier bound state.
        if (bindInfo == null) {
            return;
        }
        ThirdPartyInfo weibo = bindInfo.weibo;
        if (weibo != null && "1".equals(weibo.status)) {
            weiboArrow.setVisibility(View.GONE);
            weiboStatus.setVisibility(View.VISIBLE);
            weiboBound = true;
        }
    }

    @Override
    public void onBindResult(boolean isSuccess, String msg) {
        // On failure the server message is shown as a toast and the row goes back to the unbound
        // look.
        weiboBound = isSuccess;
        if (isSuccess) {
            weiboArrow.setVisibility(View.GONE);
            weiboStatus.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showText(this, msg);
            weiboArrow.setVisibility(View.VISIBLE);
            weiboStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerNotifications() {
        super.registerNotifications();
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
    }

    @Override
    protected void unRegisterNotifications() {
        super.unRegisterNotifications();
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // A logout event closes the settings page. A login event only shows the logout button; the
        // other rows check login again on their next click.
        if (id == R.id.EVENT_ID_LOGOUT_NOTIFY) {
            finish();
        } else if (id == R.id.EVENT_ID_LOGIN_NOTIFY) {
            if (logoutButton != null) {
                logoutButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
