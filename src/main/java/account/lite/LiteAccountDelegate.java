/*
 * Declares the hooks that the lite account screens call for lifecycle steps, layout choice,
 * clicks, login results, third-party login, permission checks and page helpers. LiteAccountProxy
 * implements it by forwarding each call to a static implementation when one is set, so an
 * implementation here replaces the proxy's defaults. Without one, most of the proxy's results are
 * null or false.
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

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.selectview.IconSelectCheckBox;

public interface LiteAccountDelegate {
    void onActivityStart(Activity activity);

    boolean isLiteMode();

    void onLitePause(LiteAccountActivity liteAccountActivity);

    /**
     * Must return a layout resource id. Without an implementation, the proxy uses the SMS base
     * layout, landscape or portrait according to the activity's orientation.
     */
    int getLayoutId(LiteAccountActivity liteAccountActivity);

    void onViewClicked(LiteAccountActivity liteAccountActivity, View view, int id);

    void onLiteResume(LiteAccountActivity liteAccountActivity);

    void onLoginResult(LiteAccountActivity liteAccountActivity, int responseType, String response, String token);

    void handleThirdPartyClick(LiteAccountActivity liteAccountActivity, View view, ThirdPartyLogin thirdPartyLogin, SmsLoginFragment smsLoginFragment);

    PageView createLitePresenter(LiteAccountActivity liteAccountActivity, PhoneInputFragment phoneInputFragment);

    void restoreState(LiteAccountActivity liteAccountActivity, Bundle savedInstanceState);

    ThirdPartyConfig getLiteConfig(LiteAccountActivity liteAccountActivity);

    ThirdPartyLogin createThirdPartyLogin(ThirdPartyConfig thirdPartyConfig);

    /**
     * Decides which page the activity opens first. The proxy falls back to launching
     * SmsLoginFragment.
     */
    void onLiteStart(LiteAccountActivity liteAccountActivity);

    void saveUserInfo(String userInfo, AccountCallback callback);

    boolean checkPermission(int index, Context context);

    boolean shouldShowPrivacy(LiteAccountActivity liteAccountActivity);

    void handleDialog(LiteAccountActivity smsLoginFragment, int index, SmsVerifyFragment fragmentWeakReference);

    void onActivityResult(PBActivity pbActivity, int requestCode, int resultCode, Intent data);

    /**
     * May be handed a null view. The proxy's fallback then returns null rather than looking up the
     * protocol box.
     */
    IconSelectCheckBox findCheckBox(View view);

    PassportPageHelper getPageConfig(PBActivity liteAccountActivity);

    PassportPresenter createAccountHelper(PassportPageHelper pageHelper);

    boolean processResult(boolean responseType, LiteAccountActivity liteAccountActivity, SmsVerifyFragment fragment);
}
