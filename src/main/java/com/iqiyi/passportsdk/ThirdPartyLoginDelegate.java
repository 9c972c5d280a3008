/*
 * Satisfies PassportApi.PassportFunctions mostly with no-ops and fixed answers; the few live
 * answers come from installed-package checks. Three static helpers ask PackageManager about a
 * fixed package name and report whether it is present. isNewUser, isAutoLoginAllowed and
 * isWeiboLoginAvailable forward to those helpers. Each void method ignores its arguments and never
 * invokes any callback it receives, so a caller waiting on such a callback gets no reply. The
 * class has no fields, so calls may come in any order.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.passportsdk.config.ApiKeys;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.external.PassportApi;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import org.velreren.video.module.icommunication.Callback;

/**
 * ThirdPartyLoginDelegate 类实现了 PassportFunctions 接口，大多数方法为空实现或返回固定值。
 */
public class ThirdPartyLoginDelegate implements PassportApi.PassportFunctions {

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * 检测设备上是否安装了微博客户端。
   *
   * @param context 上下文对象
   * @return 如果安装了微博客户端则返回 true，否则返回 false
   */
  public static boolean isWeiboInstalled(Context context) {
    // A missing package raises NameNotFoundException instead of returning null, so the catch
    // block, not the null check, is the usual not-installed path.
    boolean insalle = false;
    try {
      // GET_SIGNATURES requests signature data that is never read; only whether a PackageInfo
      // comes back matters.
      PackageInfo pi =
          context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES); // 获取微博应用的包信息
      insalle = pi != null; // 如果包信息不为空，则认为微博已安装
    } catch (PackageManager.NameNotFoundException e) {
      insalle = false; // 捕获异常，表明未安装
    }
    return insalle; // 返回安装状态
  }

  /**
   * 检测设备上是否安装了 QQ 客户端。
   *
   * @param context 上下文对象
   * @return 如果安装了 QQ 客户端则返回 true，否则返回 false
   */
  public static boolean isQqInstalled(Context context) {
    // This is the same lookup as the Weibo check with the QQ package name; any exception other
    // than NameNotFoundException propagates to the caller.
    boolean insalle = false;
    try {
      PackageInfo pi =
          context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES); // 获取 QQ 应用的包信息
      insalle = pi != null; // 如果包信息不为空，则认为 QQ 已安装
    } catch (PackageManager.NameNotFoundException e) {
      insalle = false; // 捕获异常，表明未安装
    }
    return insalle; // 返回安装状态
  }

  /**
   * 检测奇艺视频客户端是否安装。
   *
   * @return 如果安装了奇艺视频客户端则返回 true，否则返回 false
   */
  public static boolean isQiyiVideoInstalled() {
    // Unlike the two checks above, this takes no Context and uses the FFBaseApplication
    // singleton's package manager, so that instance must exist before it is called.
    boolean insalle = false;
    try {
      PackageInfo pi =
          FFBaseApplication.getInstance().getPackageManager().getPackageInfo("com.velreren.video", PackageManager.GET_SIGNATURES); // 获取奇艺视频应用的包信息
      insalle = pi != null; // 如果包信息不为空，则认为奇艺视频已安装
    } catch (PackageManager.NameNotFoundException e) {
      insalle = false; // 捕获异常，表明未安装
    }
    return insalle; // 返回安装状态
  }

  @Override
  public void clearCache() {
  }

  @Override
  public void requestCallback(int i, Callback callback) {
  }

  @Override
  public void requestWithBean(int i, PassportExBean bean, RequestCallback<PassportExBean> callback) {
  }

  @Override
  public void reset() {
  }

  @Override
  public void clearSession() {
  }

  @Override
  public void refreshUserInfo() {
  }

  /**
   * No verification runs, and the callback is never called with a result or an error.
   */
  @Override
  public void verifyLogin(Context context, int type, Callback callback) {
  }

  @Override
  public void startCountdown(long duration, String timeString, Activity activity, Handler handler) {
  }

  @Override
  public void setToken(String accessToken) {
  }

  /**
   * The SMS code request does nothing, and the Callback<String> is never called, so a caller
   * waiting for a code or an error keeps waiting.
   */
  @Override
  public void requestSmsCode(String phoneNumber, boolean isVoice, int resType, Callback<String> callback) {
  }

  /**
   * @return 奇艺视频客户端是否已安装
   */
  @Override
  public boolean isNewUser() {
    // True whenever the "com.velreren.video" package is present; no account or session state is read.
    return isQiyiVideoInstalled(); // 检查奇艺视频是否安装
  }

  @Override
  public boolean isBindable(Context context) {
    // Binding is reported as possible for every context, including null.
    return true; // 返回 true
  }

  @Override
  public boolean isAgreementAccepted() {
    return false; // 返回 false
  }

  @Override
  public boolean isSmsLoginEnabled() {
    return false; // 返回 false
  }

  @Override
  public boolean isSwitchEnabled() {
    return false; // 返回 false
  }

  /**
   * @param context 上下文对象
   * @return QQ 客户端是否已安装
   */
  @Override
  public boolean isAutoLoginAllowed(Context context) {
    // Auto-login is allowed exactly when the QQ package is installed, independent of any stored
    // login.
    return isQqInstalled(context); // 检查 QQ 是否安装
  }

  /**
   * @param context 上下文对象
   * @return 微博客户端是否已安装
   */
  @Override
  public boolean isWeiboLoginAvailable(Context context) {
    return isWeiboInstalled(context);
  }

  @Override
  public boolean isQrLoginEnabled() {
    return false; // 返回 false
  }

  /**
   * No login is started, and qyLoginResponseResult never receives a result.
   */
  @Override
  public void thirdPartyLogin(Context context, int loginType, String deviceId, int overseaCode,
      ThirdPartyLogin thirdPartyLoginData, Callback qyLoginResponseResult) {
  }

  @Override
  public void requestBundle(Context context, RequestCallback<Bundle> qyGetDataCallback) {
  }

  @Override
  public void attachFragment(Fragment parentFragment) {
  }

  @Override
  public void startThirdPartyLogin(Context context, ThirdPartyCallback callback, ThirdPartyLogin thirdPartyLoginData) {
  }

  @Override
  public void startThirdPartyBinding(Context context, ThirdPartyCallback callback, ThirdPartyLogin thirdPartyLoginData) {
  }

  @Override
  public void requestBindCode(String phoneNumber, boolean isVoice, int resType, Callback<String> callback) {
  }

  @Override
  public boolean isTokenValid() {
    return false; // 返回 false
  }

  @Override
  public boolean isVipUser() {
    return false; // 返回 false
  }

  @Override
  public ApiKeys getApiKeys() {
    // The result is null, so callers reading keys from it must check for null first.
    return null; // 返回 null
  }

  @Override
  public boolean isMobileBound() {
    return false; // 返回 false
  }

  @Override
  public LightColors getThemeColors() {
    // A new DefaultLightColors object is created on each call, so two calls never return the same
    // instance.
    return new DefaultLightColors(); // 返回一个新的颜色配置对象
  }

  @Override
  public boolean isRegistered() {
    // Account state is fixed: registered and email-bound report true, while the phone, mobile and
    // password checks report false, whatever the user.
    return true; // 返回 true
  }

  @Override
  public boolean isPhoneBound() {
    return false; // 返回 false
  }

  @Override
  public boolean isEmailBound() {
    return true; // 返回 true
  }

  @Override
  public boolean isPasswordSet() {
    return false; // 返回 false
  }

  @Override
  public boolean isFingerprintEnabled() {
    return false; // 返回 false
  }

  @Override
  public boolean isSecurityVerified() {
    return false; // 返回 false
  }

  @Override
  public boolean isGuest() {
    return false; // 返回 false
  }

  @Override
  public boolean isCaptchaRequired() {
    return false; // 返回 false
  }

  @Override
  public void refreshLoginState() {
  }

  @Override
  public boolean isAutoLoginEnabled() {
    return false; // 返回 false
  }

  /**
   * @return 微信 AppId
   */
  @Override
  public String getAuthCookie() {
    // The value is a fixed literal, identical for every user and session.
    return "YOUR_WECHAT_APP_ID";
  }
}
