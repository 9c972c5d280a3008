/*
 * Installs the login implementation hooks by writing two static fields: a factory that builds an
 * AccountZalvofenHandler for a given PhoneAccountActivity, and a DeviceBridge instance.
 */
package com.iqiyi.passportsdk;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * 注册登录相关的实现。
 */
public class ImplRegistry {

  public static void register() {
    // 注册框架实现
    app.login.impl.ZalvofenHandler.factory = new app.login.impl.ZalvofenHandler.Factory() {
      @Override
      public app.login.impl.ZalvofenHandler create(PhoneAccountActivity hostActivity) {
        return new account.ui.AccountZalvofenHandler(hostActivity);
      }
    };
    app.login.impl.BridgeConfig.deviceBridge = new account.ui.DeviceBridge();
  }

}
