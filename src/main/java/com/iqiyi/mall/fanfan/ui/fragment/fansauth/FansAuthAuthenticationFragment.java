/*
 * Shows one fan-authentication step with up to two rules: following a Weibo target and a
 * Weibo-level check. Tapping a rule needs a Weibo token. If none is known, authorizeWeibo runs
 * Weibo OAuth and binds the account through UserInfoSettingPresenter, and onBindResult then
 * resumes the action saved in pendingAction. The follow path asks WeiBoPresenter whether the user
 * follows the target; if so, FansAuthPresenter updates the rule state, and onResult posts a
 * notification on success. The level path fetches the account's screen name, then opens the
 * super-topic route. The host activity must forward activity results to handleActivityResult so
 * the SSO login can complete.
 */
package com.iqiyi.mall.fanfan.ui.fragment.fansauth;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;
import com.iqiyi.mall.fanfan.beans.BindInfo;
import com.iqiyi.mall.fanfan.beans.ThirdPartyInfo;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.beans.weibo.FriendShipsBean;
import com.iqiyi.mall.fanfan.beans.weibo.WeiBoAccountInfoBean;
import com.iqiyi.mall.fanfan.listener.BindView2;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.presenter.UserInfoSettingPresenter;
import com.iqiyi.mall.fanfan.presenter.WeiBoPresenter;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.share.weibo.WeiboShareHelper;
import com.sina.weibo.sdk.auth.BaseSsoHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class FansAuthAuthenticationFragment extends BaseFansAuthFragment implements View.OnClickListener,
        BindView2, WeiBoPresenter.WeiBoInfoListener, ResultView {

    protected TextView titleView;
    protected TextView nextView;
    protected View followWeiboLayout;
    protected TextView followWeiboText;
    protected ImageView followWeiboIcon;

    protected View weiboLevelLayout;
    protected TextView weiboLevelText;
    protected ImageView weiboLevelIcon;

    /**
     * Kept after the first authorize call so handleActivityResult can reach its SSO handler.
     */
    protected WeiboShareHelper weiboAuthHelper;
    protected UserInfoSettingPresenter userInfoPresenter;
    /**
     * Filled either from an existing binding in onBindInfoLoaded or by a fresh authorization;
     * empty means the next tap starts OAuth.
     */
    protected String accessToken;
    protected String weiboUid;
    /**
     * Cached after the first account query so later taps on the level row open the super topic at
     * once.
     */
    protected String screenName;
    protected WeiBoPresenter weiboPresenter;
    protected FansAuthPresenter fansAuthPresenter;

    protected FansAuthRuleBean authRuleBean;

    /**
     * Action to resume after a fresh bind: 1 is the follow check and 2 is the account/level check;
     * it defaults to 1.
     */
    protected int pendingAction = 1;

    @Override
    protected void fetchPageData() {
        // Both presenters must exist before a tap can query Weibo or bind; fansAuthPresenter is
        // created later, only when needed.
        weiboPresenter = new WeiBoPresenter(this);
        userInfoPresenter = new UserInfoSettingPresenter(this);
        userInfoPresenter.fetchBindInfo();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_fans_auth_authentication;
    }

    @Override
    protected void findViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
        nextView = rootView.findViewById(R.id.tv_next);
        followWeiboLayout = rootView.findViewById(R.id.ll_follow_weibo);
        followWeiboText = rootView.findViewById(R.id.tv_follow_wb);
        followWeiboIcon = rootView.findViewById(R.id.iv_follow_wb);
        weiboLevelLayout = rootView.findViewById(R.id.ll_weibo_level);
        weiboLevelText = rootView.findViewById(R.id.tv_weibo_level);
        weiboLevelIcon = rootView.findViewById(R.id.iv_weibo_level);
        // Without rule data the title stays unset and no click listeners are attached, so the rows
        // do nothing.
        if (authRuleBean == null) {
            return;
        }

        titleView.setText(ResourceUtil.getString(R.string.fans_auth_tag1, authRuleBean.fansGroupName));
        updateAuthRules(authRuleBean);

        nextView.setOnClickListener(this);
        followWeiboLayout.setOnClickListener(this);
        weiboLevelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                listener.onNextStep();
                break;
            case R.id.ll_follow_weibo:
                pendingAction = 1;
                // A known token goes straight to the query; otherwise authorization runs first,
                // and pendingAction makes the bind callback run this query.
                if (!TextUtils.isEmpty(accessToken)) {
                    queryFollowStatus();
                } else {
                    authorizeWeibo();
                }
                break;
            case R.id.ll_weibo_level:
                pendingAction = 2;
                if (!TextUtils.isEmpty(accessToken)) {
                    if (!TextUtils.isEmpty(screenName)) {
                        openFansSuperTopic();
                    } else {
                        queryWeiboAccount();
                    }
                } else {
                    authorizeWeibo();
                }
                break;
            default:
                break;
        }
    }

    public void authorizeWeibo() {
        if (weiboAuthHelper == null) {
            weiboAuthHelper = new WeiboShareHelper(context);
        }
        // The token and uid are stored before binding so the query that onBindResult starts can
        // use them.
        weiboAuthHelper.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                if (userInfoPresenter != null && oauth2AccessToken != null) {
                    accessToken = oauth2AccessToken.getToken();
                    weiboUid = oauth2AccessToken.getUid();
                    // Type "1" marks the account kind being bound; the expiry goes from
                    // milliseconds to whole seconds, e.g. 90061000 becomes "90061".
                    userInfoPresenter.bindThirdPartAccountInfo("1", oauth2AccessToken.getUid(), oauth2AccessToken.getToken(),
                            oauth2AccessToken.getRefreshToken(), "" + oauth2AccessToken.getExpiresTime() / 1000);
                }
            }

            @Override
            public void cancel() {

            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                ToastUtils.showText(context, R.string.fans_auth_tag26);
            }
        });
    }

    /**
     * 查询微博账号信息
     */
    protected void queryWeiboAccount() {
        weiboPresenter.queryWeiboAccountInfo(accessToken, weiboUid);
    }

    /**
     * 查询是否关注
     */
    protected void queryFollowStatus() {
        weiboPresenter.queryFollowStatus(accessToken, weiboUid, AuthFormData.getInstance().getFollowTarget());
    }

    @Override
    public void onFolowStatusCallback(boolean success, String msg, FriendShipsBean bean) {
        if (success) {
            // Only a following result marks the first rule done; the rule type sent is always the
            // first rule's.
            if (bean.source != null && bean.source.following) {
                if (fansAuthPresenter == null) {
                    fansAuthPresenter = new FansAuthPresenter(this);
                }
                // Exceptions while reading the rule list, such as with no rules loaded, are
                // printed and no update is sent.
                try {
                    fansAuthPresenter.updateFansGroupAuthRuleState(AuthFormData.getInstance().getFansGroupId(),
                            authRuleBean.authRules.get(0).type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showText(context, R.string.fans_auth_tag25);
            }
        } else {
            // On failure, the error carried in the bean is preferred over the generic message.
            if (bean != null) {
                ToastUtils.showText(context, bean.error);
            } else {
                ToastUtils.showText(context, msg);
            }
        }
    }

    @Override
    public void onWeiBoAccountInfoCallback(boolean success, String msg, WeiBoAccountInfoBean bean) {
        if (success) {
            screenName = bean.screenName;
            // An account without a screen name cannot open the super topic, so the user is told
            // instead.
            if (TextUtils.isEmpty(screenName)) {
                ToastUtils.showText(context, R.string.fans_auth_tag27);
            } else {
                openFansSuperTopic();
            }
        } else {
            if (bean != null) {
                ToastUtils.showText(context, bean.error);
            } else {
                ToastUtils.showText(context, msg);
            }
        }
    }

    protected void openFansSuperTopic() {
        // 打开授权页面
        AuthFormData.getInstance().setScreenName(screenName);
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_FANS_SUPER_TOPIC_AUTH", "0");
    }

    public static FansAuthAuthenticationFragment newInstance(String category, FansAuthRuleBean bean) {
        FansAuthAuthenticationFragment fragment = new FansAuthAuthenticationFragment();
        fragment.category = category;
        fragment.authRuleBean = bean;
        return fragment;
    }

    /**
     * Only rules 0 and 1 are drawn; any later rule can still disable the next button.
     */
    public void updateAuthRules(FansAuthRuleBean bean) {
        if (bean == null || bean.authRules == null || bean.authRules.isEmpty()) {
            return;
        }
        authRuleBean = bean;
        boolean nextEnabled = true;
        for (int i = 0; i < authRuleBean.authRules.size(); i++) {
            FansAuthRuleBean.AuthRule rule = authRuleBean.authRules.get(i);
            int resId = R.mipmap.ffs_fans_auth_finish;
            int bgRes = R.mipmap.ffs_fans_auth_red_bg;
            if (i == 0) {
                followWeiboLayout.setTag(rule.type);
                followWeiboText.setText(rule.desc);
                // Status "1" means done: finish icon, red background, and row disabled; any other
                // status shows the go icon on blue.
                if (!"1".equals(rule.status)) {
                    resId = R.mipmap.ffs_fans_auth_go;
                    bgRes = R.mipmap.ffs_fans_auth_blue_bg;
                    followWeiboLayout.setEnabled(true);
                } else {
                    followWeiboLayout.setEnabled(false);
                }
                followWeiboText.setBackgroundResource(bgRes);
                followWeiboIcon.setImageResource(resId);
            } else if (1 == i) {
                weiboLevelText.setTag(rule.type);
                weiboLevelText.setText(rule.desc);
                if (!"1".equals(rule.status)) {
                    resId = R.mipmap.ffs_fans_auth_go;
                    bgRes = R.mipmap.ffs_fans_auth_blue_bg;
                }
                // Unlike the first row, the level row stays tappable even when done.
                weiboLevelLayout.setEnabled(true);
                weiboLevelText.setBackgroundResource(bgRes);
                weiboLevelIcon.setImageResource(resId);
            }
            // Next stays enabled unless some rule has status exactly "0"; e.g. statuses "1","0"
            // disable it, while "1","2" leave it enabled.
            if ("0".equals(rule.status)) {
                nextEnabled = false;
            }
        }
        nextView.setEnabled(nextEnabled);
    }

    /**
     * Not an override, so the host activity must call it; the SSO handler then completes
     * authorization and calls the listener given in authorizeWeibo.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboAuthHelper != null) {
            BaseSsoHandler ssoHandler = weiboAuthHelper.getSsoHandler();
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBindInfoLoaded(BindInfo bindInfo) {
        // Preloads any existing Weibo binding so taps can skip authorization.
        if (bindInfo != null) {
            ThirdPartyInfo weibo = bindInfo.weibo;
            accessToken = weibo.accessToken;
            weiboUid = weibo.weiboId;
        }
    }

    @Override
    public void onBindResult(boolean success, String msg) {
        if (!success) {
            ToastUtils.showText(context, msg);
            return;
        }
        // Resumes the tap that caused the authorization: 2 runs the account query and any other
        // value runs the follow check.
        if (pendingAction == 2) {
            queryWeiboAccount();
        } else {
            queryFollowStatus();
        }
    }

    @Override
    public void onResult(int event, String method, Object obj, String descp) {
        switch (event) {
            // Event 1 is the only one handled; on success other listeners learn of it through
            // NotificationUtil, and on failure the description is shown.
            case 1:
                if (ApiErrorUtil.isSuccess(method)) {
                    NotificationUtil.getInstance().postNotificationName(R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
                } else {
                    ToastUtils.showText(context, descp);
                }
                break;
            default:
                break;
        }
    }
}
