/*
 * Shows a cached full-screen ad for five seconds, then hands off to the main page. findViewByIds
 * reads the ad image URL and ad JSON from AppPrefs and finishes at once if either is missing.
 * addListener needs both views already found; it starts the countdown and wires the skip and ad
 * clicks. The countdown ending, a skip tap and any returning activity result all lead into
 * jumpToMain, whose navigated flag lets only the first of them route.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Ads;
import com.iqiyi.mall.fanfan.ui.customviews.ADCountDownView;

/**
 * 5秒广告入口
 */
@Route(path = "/app/ACTIVITY_AD")
public class FFAdActivity extends FFBaseActivity implements ADCountDownView.OnCountdownEndListener {
    protected ADCountDownView countdownView;
    protected SimpleDraweeView adImage;
    private Ads ads;

    /**
     * Set by the first jumpToMain call, so later calls from the countdown, the skip tap or
     * onActivityResult return early and main is launched only once.
     */
    protected boolean navigated = false;

    @Override
    public void initParams() {
    }

    @Override
    public void addListener() {
        countdownView.setOnCountDownEndListener(this);

        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FFAdActivity.this.jumpToMain();
            }
        });

        countdownView.start(5000L);

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an ad with no target URL are ignored, and the countdown keeps running.
                if (ads.getTarget() == null || ads.getTarget().getBizParams() == null ||
                        StringUtils.isEmpty(ads.getTarget().getBizParams().getUrl())) {
                    return;
                }
                // When the target is handled, the countdown listener is dropped so the timer
                // running out no longer pulls the user to main over the ad's page.
                if (TargetParser.getInstance().parseTarget(FFAdActivity.this, ads.getTarget())) {
                    countdownView.setOnCountDownEndListener(null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
    }

    @Override
    public void findViewByIds(View view) {
        countdownView = (ADCountDownView) view.findViewById(R.id.adv_count);
        adImage = (SimpleDraweeView) view.findViewById(R.id.sdv_ad);
        String imageUrl = AppPrefs.getInstance().getString("KEY_AD_IMG", "");
        String adstr = AppPrefs.getInstance().getString("KEY_AD_JSON", "");
        ads = new Gson().fromJson(adstr, Ads.class);
        if (TextUtils.isEmpty(imageUrl) || ads == null) {
            finish();
        } else {
            FrescoUtil.loadingImage(adImage, imageUrl);
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isSupportExitActivityAnim(){
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result delivered back here routes to main, unless that already happened, and closes
        // the ad page.
        jumpToMain();
        finish();
    }

    @Override
    public void onCountDownEnd() {
        jumpToMain();
    }

    protected void jumpToMain() {
        if (navigated) {
            return;
        }
        navigated = true;

        ActivityRouter.launchActivityForResult(this, "/app/ACTIVITY_MAIN", 200);
        finish();
    }
}
