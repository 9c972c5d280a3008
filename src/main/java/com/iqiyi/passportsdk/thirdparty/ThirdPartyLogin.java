package com.iqiyi.passportsdk.thirdparty;

import android.app.Activity;
import android.content.Context;

/**
 * A third-party login starter (phone carrier, QQ, WeChat, Weibo, or a token from another login).
 */
public interface ThirdPartyLogin {

    void loginByMobile(Context context);

    void loginByThirdParty(int loginType, String token, String openId, String authCode, String accessToken);

    void doQQLogin(Context context);

    void doWeixinLogin(Activity activity);

    void doSinaLogin(Context context);
}
