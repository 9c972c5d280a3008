/*
 * Splash screen that decides where the app goes next. onCreate schedules timed messages on a
 * WelcomeHandler. On a launch that is not the first and has a stored ad id, it also starts
 * verifying the ad through ADPresenter, whose callback sets adLoading and adVerified.
 * handleMessage2 reads those flags to send first launches to the user agreement and other launches
 * to the ad or main page, then finishes the activity 800 ms later.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.presenter.ADPresenter;

import java.lang.ref.SoftReference;

public class WelcomeActivity extends FragmentActivity {

    /**
     * Volatile so that flag writes from the verification callback are seen by handleMessage2,
     * whatever thread delivers the callback.
     */
    protected volatile boolean isFirstLaunch = false;
    protected volatile boolean adVerified = false;
    protected volatile boolean adLoading = false;
    protected String adId = "";

    protected WelcomeHandler handler = null;
    protected ADPresenter adPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        handler = new WelcomeHandler(this);
        // Message 1 at 800 ms is the early route; message 2 at 2000 ms is the fallback for when
        // verification was still running.
        handler.sendEmptyMessageDelayed(1, 800);
        handler.sendEmptyMessageDelayed(2, 2000);

        isFirstLaunch = AppPrefs.getInstance().getBoolean("KEY_FIRST_LAUNCH", true);
        if (!isFirstLaunch) {
            adId = AppPrefs.getInstance().getString("KEY_AD_ID", "");
            if (!TextUtils.isEmpty(adId)) {
                adLoading = true;
                adPresenter = new ADPresenter();
                adPresenter.verifyAdIDV2(adId, new ADPresenter.onAdIdVerifyResultListener() {
                    @Override
                    public void onAdIdVerifyFail() {
                        adLoading = false;
                        adVerified = false;
                    }

                    @Override
                    public void onAdIdVerifySucess() {
                        adLoading = false;
                        adVerified = true;
                    }
                });
            }

        }

    }

    @Override
    protected void onDestroy() {
        if (adPresenter != null) {
            adPresenter.onDestory();
        }
        // Drops all pending messages so a destroyed activity won't route or finish.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void jumpToMain() {
        ActivityRouter.launchActivity(this, "/app/ACTIVITY_MAIN");
    }

    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 1:
                // While verification is still running, do nothing and let message 2 decide. If
                // verification finishes at 500 ms, this routes at 800 ms and the activity finishes
                // at 1600 ms; if it finishes at 1500 ms, message 2 routes at 2000 ms and finishes
                // at 2800 ms.
                if (adLoading) {
                    return;
                }

                // Cancels the fallback so the next page is not launched twice.
                handler.removeMessages(2);
                if(isFirstLaunch){
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_USER_AGREEMENT");
                }else {
                    if(!adLoading && !adVerified){
                        jumpToMain();
                    }else if(!adLoading && adVerified){
                        ActivityRouter.launchActivity(this, "/app/ACTIVITY_AD");
                    }
                }
                handler.sendEmptyMessageDelayed(3, 800);
                break;
            case 2:
                // Routes whatever adLoading says, so a verification still running at this point
                // goes to main.
                if (adVerified) {
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_AD");
                } else {
                    jumpToMain();
                }
                handler.sendEmptyMessageDelayed(3, 800);
                break;
            case 3: {
                finish();
                break;
            }
        }
    }

    protected static class WelcomeHandler extends Handler {
        /**
         * Queued messages keep the handler reachable, so it holds the activity only softly; if
         * that reference has been cleared, the message is dropped.
         */
        private SoftReference<WelcomeActivity> activityRef = null;

        public WelcomeHandler(WelcomeActivity activity) {
            activityRef = new SoftReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage2(msg);
            }
        }

    }

}
