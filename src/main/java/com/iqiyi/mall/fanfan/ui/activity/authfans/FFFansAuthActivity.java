/*
 * Walks a user through a star's fan-group certification in a swipe-locked ViewPager. fetchPageData
 * first stores the star's info in the shared AuthFormData singleton, then requests the group's
 * auth rules. On the first rules reply, onResult builds the page list; later replies only go to
 * the rule fragment. Pages advance only through onNextStep, which the fragments call via
 * BaseFansAuthFragment.Listener. A rule-state notification triggers a fresh rule request, so the
 * rule page refreshes in place.
 */
package com.iqiyi.mall.fanfan.ui.activity.authfans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;
import com.iqiyi.mall.fanfan.beans.StarInfoRsp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.presenter.StarInfoPresenter;
import com.iqiyi.mall.fanfan.ui.customviews.LockableViewPager;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.BaseFansAuthFragment;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.FansAuthAuthenticationFragment;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.FansAuthExamGuideFragment;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.FansAuthIntroFragment;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/ACTIVITY_FANS_AUTH")
public class FFFansAuthActivity extends FFBaseActivity implements View.OnClickListener, BaseFansAuthFragment.Listener, ResultView, NotificationUtil.NotificationCenterDelegate {

    /**
     * Holds the intent's "param" extra; used as star id, fans-group id and the name stored in
     * AuthFormData.
     */
    protected String starId = "";

    protected LockableViewPager viewPager;
    protected View closeButton;
    protected FansAuthPresenter presenter;
    protected StarInfoPresenter starInfoPresenter;

    protected FansAuthRuleBean ruleBean;
    protected List<BaseFansAuthFragment> fragments;
    protected FansAuthAuthenticationFragment ruleFragment;

    /**
     * Index of the page on screen; only onNextStep changes it.
     */
    protected int pageIndex = 0;

    @Override
    public void initParams() {
        starId = getIntent().getStringExtra("param");
        // Clearing first drops anything left in the singleton from an earlier certification before
        // this star's values are written.
        AuthFormData.getInstance().clear();
        AuthFormData.getInstance().setName(starId);

        presenter = new FansAuthPresenter(this);
        starInfoPresenter = new StarInfoPresenter();
    }

    @Override
    public void findViewByIds(View mainView) {
        viewPager = (LockableViewPager) mainView.findViewById(R.id.vp);
        // With swiping locked, onNextStep is the only way to move forward, so the user cannot page
        // past the rule page by hand.
        viewPager.setSwipeLocked(true);
        closeButton = mainView.findViewById(R.id.iv_close);
    }

    @Override
    public void addListener() {
        closeButton.setOnClickListener(this);
    }

    @Override
    public void fetchPageData() {
        // Offline, no request is made and the no-network UI is shown instead of the loading state.
        if (!DeviceUtil.isNetworkConnected()) {
            showNoNetWorkUI("");
            return;
        }
        showLoading();
        StarReq starReq = new StarReq();
        starReq.starId = starId;
        starInfoPresenter.getStarInfo(starReq, new StarInfoPresenter.StarInfoListener() {
            @Override
            public void returnStarInfoSuccess(StarInfoRsp rsp) {
                // A response without starInfo leaves the star fields in AuthFormData unset but
                // still goes on to fetch the rules.
                if (rsp.starInfo != null) {
                    AuthFormData.getInstance().setFansGroupName(rsp.starInfo.fansGroupName);
                    AuthFormData.getInstance().setStarNickname(rsp.starInfo.nickname);
                    AuthFormData.getInstance().setStarName(rsp.starInfo.name);
                    AuthFormData.getInstance().setFansGroupId(starId);
                }
                // Chained here so the rule request starts only after the star info is stored; its
                // reply arrives in onResult, which also ends the loading shown above.
                presenter.getFansGroupAuthRule(starId);
            }

            @Override
            public void returnStarInfoFailed(String msg) {
                hideLoading();
                ToastUtils.showText(mActivity, msg);
                showErrorResponeseUI("");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_auth);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ruleFragment exists only when some rule is unpassed, so results from screens it opened
        // reach it; otherwise they stop here.
        if (ruleFragment != null) {
            ruleFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResult(int requestId, String code, Object object, String extInfo) {
        hideLoading();
        // On failure the page list stays as it was and only extInfo is shown.
        if (!ApiErrorUtil.isEmptyCode(code)) {
            ToastUtils.showText(this, extInfo);
            return;
        }
        if (object != null && object instanceof FansAuthRuleBean) {
            FansAuthRuleBean ruleBean = (FansAuthRuleBean) object;
            // When every rule had passed, ruleFragment stays null, so each later rule reply takes
            // this branch again and rebuilds the list and adapter rather than updating.
            if (this.ruleBean == null || this.ruleFragment == null) {
                //初始化数据
                this.ruleBean = ruleBean;
                // Stays true only if every rule has status "1"; a null or empty rule list also
                // counts as all passed.
                boolean isAllPassed = true;
                if (this.ruleBean.authRules != null && !this.ruleBean.authRules.isEmpty()) {
                    for (FansAuthRuleBean.AuthRule rule : this.ruleBean.authRules) {
                        if (!"1".equals(rule.status)) {
                            isAllPassed = false;
                        }
                        // If several rules have type "2", the last one's level is the one kept.
                        if ("2".equals(rule.type)) {
                            AuthFormData.getInstance().setRuleType(rule.type);
                            AuthFormData.getInstance().setChaohuaLevel(rule.chaohuaLevel);
                        }
                    }
                }
                //初始化列表
                fragments = new ArrayList<BaseFansAuthFragment>();
                fragments.add(FansAuthIntroFragment.newInstance(starId));
                if (!isAllPassed) {
                    ruleFragment = FansAuthAuthenticationFragment.newInstance(starId, this.ruleBean);
                    fragments.add(ruleFragment);//如果通过的话不需要展示认证规则
                    fragments.add(FansAuthExamGuideFragment.newInstance(starId, this.ruleBean.fansGroupName));
                }
                if (isAllPassed) {
                    fragments.add(FansAuthExamGuideFragment.newInstance(starId, this.ruleBean.fansGroupName));
                }
                //初始化ViewPager
                viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }
                });
            } else {
                //更新
                this.ruleBean = ruleBean;
                // Only the rule fragment is refreshed; the page list and current page stay as they
                // are.
                ruleFragment.updateAuthRules(this.ruleBean);
            }
        }
    }

    @Override
    public void onNextStep() {
        // Incremented before the bounds check, so calls past the last page keep raising it without
        // moving the pager. Example: with two pages the first call shows page 1, and a second call
        // makes it 2 and returns.
        ++pageIndex;
        if (pageIndex >= fragments.size()) {
            return;
        }
        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    public void onAuthClosed() {
    }

    @Override
    public void onSkipAuth() {
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_close) {
            finish();
        }
    }

    @Override
    protected void registerNotifications() {
        // Must stay paired with the removal below, using the same event id.
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }

    @Override
    protected void unRegisterNotifications() {
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always uses the slide-in and slide-up pair for this
        // activity.
        super.overridePendingTransition(R.anim.slide_in_front_global, R.anim.slide_up_global);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS) {
            // Re-fetches the rules; the reply reaches onResult, which updates the rule fragment
            // when it exists.
            presenter.getFansGroupAuthRule(starId);
        }
    }
}
