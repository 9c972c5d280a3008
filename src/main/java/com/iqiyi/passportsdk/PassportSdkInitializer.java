/*
 * Extends the base SDK start-up. It works out whether the current process is the main one and runs
 * PassportSdk.init. Only in the main process does it then register two more API services and
 * install the login implementation hooks.
 */
package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.utils.PsdkUtils;

import org.velreren.android.video.ui.account.extraapi.IPassportExtraApi;

public final class PassportSdkInitializer extends PassportSdk {

  public static void init(final Context context, PassportConfig appConfig,
      LogoutListener logoutListener, String processNamex) {
    String processName = processNamex;
    if (PsdkUtils.isBlank(processName)) {
      processName = PsdkUtils.getProcessName(context);
    }
    // A blank name falls back to the context's process name. Only a name equal to the package name
    // counts as the main process, so "pkg:remote" or a null name does not.
    boolean isMainProcess = context.getPackageName().equals(processName);

    PassportSdk.init(context, appConfig, logoutListener, isMainProcess);
    if (isMainProcess) {
      register(IMdeviceApi.class);
      register(IPassportExtraApi.class);
      app.login.impl.LoginImplInitializer.init();
      ImplRegistry.register();
    }
  }

  @Deprecated
  public static UserInfo currentUser() {
    return getUserInfo();
  }
}
