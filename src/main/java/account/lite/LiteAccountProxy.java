/*
 * Routes the lite account screen's hook calls to whichever LiteAccountDelegate sits in the static
 * field, so the activity can call one object whether or not an implementation was installed. The
 * delegate is read again on every call, so installing or clearing it changes behavior from the
 * next call on. getInstance hands out the one proxy, which holds no state of its own.
 */
package account.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.account.primarydevice.PageView;
import app.smslogin.PhoneInputFragment;
import app.smslogin.SmsLoginFragment;
import app.smslogin.SmsVerifyFragment;

import com.iqiyi.passportsdk.page.PassportPageHelper;
import com.iqiyi.passportsdk.page.PassportPresenter;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyConfig;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

/**
 * Forwards every call to the static delegate when one is set. Without it most calls do nothing and
 * results are null or false. Only getLayoutId, onViewClicked, onLiteStart and findCheckBox (the
 * default SMS page's protocol box) have fallbacks of their own.
 */
public class LiteAccountProxy implements LiteAccountDelegate {
    /**
     * Null means no implementation is installed and the built-in fallbacks run. The field is
     * public and static, so any code may set it.
     */
    public static LiteAccountDelegate delegate;

    /**
     * Returns the single proxy. The JVM initializes Holder only on its first use, so the proxy is
     * built on the first call here.
     */
    public static LiteAccountDelegate getInstance() {
        return Holder.instance;
    }

    @Override
    public boolean isLiteMode() {
        // Reports false whenever no delegate is installed.
        return delegate == null? false : delegate.isLiteMode();
    }

    @Override
    public void onActivityStart(Activity activity) {
        if (delegate != null) {
            delegate.onActivityStart(activity);
        }
    }

    @Override
    public void onLitePause(LiteAccountActivity liteAccountActivity) {
        if (delegate != null) {
            delegate.onLitePause(liteAccountActivity);
        }
    }

    @Override
    public int getLayoutId(LiteAccountActivity liteAccountActivity) {
        if (delegate != null) {
            return delegate.getLayoutId(liteAccountActivity);
        }
        // Fallback chooses the landscape variant of the SMS base layout when the activity reports
        // landscape, otherwise the portrait one. The activity must be non-null on this path.
        if (liteAccountActivity.isLandscape()) {
            return R.layout.psdk_lite_login_sms_base_land;
        } else {
            return R.layout.psdk_lite_login_sms_base;
        }
    }

    @Override
    public ThirdPartyConfig getLiteConfig(LiteAccountActivity liteAccountActivity) {
        // Null without a delegate. createThirdPartyLogin then returns null too, whatever config it
        // receives.
        return delegate == null?null:delegate.getLiteConfig(liteAccountActivity);
    }

    @Override
    public boolean shouldShowPrivacy(LiteAccountActivity liteAccountActivity) {
        return delegate == null?false:delegate.shouldShowPrivacy(liteAccountActivity);
    }

    /**
     * Private so that Holder's instance is the only proxy.
     */
    private LiteAccountProxy() {
    }

    private static class Holder {
        private static LiteAccountDelegate instance = new LiteAccountProxy();
    }

    @Override
    public void onLiteResume(LiteAccountActivity liteAccountActivity) {
        if (delegate != null) {
            delegate.onLiteResume(liteAccountActivity);
        }
    }

    @Override
    public void onViewClicked(LiteAccountActivity liteAccountActivity, View view, int id) {
        if (delegate != null) {
            delegate.onViewClicked(liteAccountActivity, view, id);
        } else {
            // Fallback calls unregisterLite for every click, whatever the view or id.
            liteAccountActivity.unregisterLite();
        }
    }

    @Override
    public void restoreState(LiteAccountActivity liteAccountActivity, Bundle savedInstanceState) {
        if (delegate != null) {
            delegate.restoreState(liteAccountActivity, savedInstanceState);
        }
    }

    @Override
    public boolean checkPermission(int index, Context context) {
        return delegate == null?false:delegate.checkPermission(index, context);
    }

    @Override
    public void handleThirdPartyClick(LiteAccountActivity liteAccountActivity, View view,  ThirdPartyLogin thirdPartyLogin, SmsLoginFragment smsLoginFragment) {
        if (delegate != null) {
            delegate.handleThirdPartyClick(liteAccountActivity, view, thirdPartyLogin, smsLoginFragment);
        }
    }

    @Override
    public ThirdPartyLogin createThirdPartyLogin(ThirdPartyConfig thirdPartyConfig) {
        return delegate == null?null:delegate.createThirdPartyLogin(thirdPartyConfig);
    }

    @Override
    public PageView createLitePresenter(LiteAccountActivity liteAccountActivity, PhoneInputFragment phoneInputFragment) {
        // Null without a delegate, so callers must handle a missing PageView.
        return delegate == null?null:delegate.createLitePresenter(liteAccountActivity, phoneInputFragment);
    }

    @Override
    public void onLoginResult(LiteAccountActivity liteAccountActivity, int responseType, String response, String token) {
        if (delegate != null) {
            delegate.onLoginResult(liteAccountActivity, responseType, response, token);
        }
    }

    @Override
    public void onActivityResult(PBActivity pbActivity, int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(pbActivity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onLiteStart(LiteAccountActivity liteAccountActivity) {
        if (delegate != null) {
            delegate.onLiteStart(liteAccountActivity);
        } else {
            // Fallback opens the SMS login page on the activity.
            SmsLoginFragment.launch(liteAccountActivity);
        }
    }

    @Override
    public void saveUserInfo(String userInfo, AccountCallback callback) {
        if (delegate != null) {
            delegate.saveUserInfo(userInfo, callback);
        }
    }

    @Override
    public boolean processResult(boolean responseType, LiteAccountActivity liteAccountActivity, SmsVerifyFragment fragment) {
        // False without a delegate, the same as for isLiteMode, checkPermission and
        // shouldShowPrivacy.
        return delegate == null?false:delegate.processResult(responseType, liteAccountActivity, fragment);
    }

    @Override
    public void handleDialog(LiteAccountActivity smsLoginFragment, int index, SmsVerifyFragment fragmentWeakReference) {
        if(delegate != null) {
            delegate.handleDialog(smsLoginFragment, index, fragmentWeakReference);
        }
    }

    @Override
    public IconSelectCheckBox findCheckBox(View view) {
        if (delegate == null) {
            // The default SMS page has its protocol box under the same id the handler looks up.
            return view == null ? null : (IconSelectCheckBox) view.findViewById(R.id.psdk_cb_protocol_info);
        }
        // An installed delegate gets the view even when it is null. The null guard above covers
        // only the fallback.
        return delegate.findCheckBox(view);
    }

    @Override
    public PassportPageHelper getPageConfig(PBActivity liteAccountActivity) {
        // Null without a delegate. createAccountHelper likewise returns null then, whatever helper
        // it is given.
        return delegate == null?null:delegate.getPageConfig(liteAccountActivity);
    }

    @Override
    public PassportPresenter createAccountHelper(PassportPageHelper pageHelper) {
        return delegate == null?null:delegate.createAccountHelper(pageHelper);
    }
}
