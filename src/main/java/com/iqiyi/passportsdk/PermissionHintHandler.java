/*
 * Hooks the passport activity lifecycle to warn about missing permissions. Two page callbacks show
 * a fixed toast when a permission is neither granted nor denied, and every other callback does
 * nothing. No state is kept between calls.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.external.PassportApi;
import com.iqiyi.passportsdk.utils.ToastUtils2;

/**
 * PermissionHintHandler 类实现了 ActivityLifecycle 接口，用于在权限未开启时显示提示。
 */
public class PermissionHintHandler implements PassportApi.ActivityLifecycle {

  /**
   * 相机权限未开启时显示提示。
   *
   * @param context 上下文对象
   * @param granted 权限状态
   * @param denied  权限状态
   */
  @Override public void showBindPage(Context context, boolean granted, boolean denied) {
    // The toast fires only when both flags are false; granted=true or denied=true, alone or
    // together, suppresses it.
    if (!granted && !denied) {
      String hint = "因相机权限未开启，该功能尚无法使用，去设置中开启。";
      ToastUtils2.showToast(context, hint); // 显示权限提示
    }
  }

  @Override public void showRegisterPage(Context context, boolean granted, boolean denied) {
  }

  @Override public void showLoginPage(Context context, boolean granted, boolean denied) {
  }

  /**
   * 存储空间权限未开启时显示提示。
   *
   * @param context 上下文对象
   * @param granted 权限状态
   * @param denied  权限状态
   */
  @Override public void showVerifyPage(Context context, boolean granted, boolean denied) {
    // This is the same check as the bind page, but it shows the storage hint instead of the camera
    // one.
    if (!granted && !denied) {
      String hint =
          "因查看存储空间权限未开启，无法扫描您的存储空间来获取信息，去设置中开启。";
      ToastUtils2.showToast(context, hint); // 显示权限提示
    }
  }

  @Override public void handleDeepLink(Intent intent, String message) {
  }

  @Override public void onActivityCreate(Activity activity) {
  }

  @Override public void onActivityPause(Activity activity) {
  }

  @Override public void onActivityDestroy(Activity activity) {
  }

  @Override public void release() {
  }
}
