package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.utils.PsdkUtils;

/**
 * 通行证SDK的公共静态类
 *
 * 提供了静态方法来初始化SDK、获取Api接口及进行登录操作。
 */
public class PassportSdk extends AppContext {

  //region 通行证SDK的公共接口及初始化方法

  /**
   * 初始化通行证SDK。
   *
   * @param context          应用程序的上下文
   * @param appConfig        应用程序的配置信息
   * @param logoutListener   监听器
   * @param processNamex     要初始化SDK的进程名。如果为空，则使用当前上下文所在的进程名
   */
  public static void init(final Context context, PassportConfig appConfig,
      LogoutListener logoutListener, String processNamex) {
    // A blank name falls back to the current process name worked out from the context.
    String processName = processNamex;
    if (PsdkUtils.isBlank(processName)) {
      processName = PsdkUtils.getProcessName(context);
    }
    // The main process is the one whose name equals the package name, so a secondary process such
    // as "<package>:remote" passes false.
    init(context, appConfig, logoutListener, context.getPackageName().equals(processName));
  }

  /**
   * 初始化通行证SDK。
   *
   * @param context        应用程序的上下文
   * @param appConfig      应用程序的配置信息
   * @param logoutListener 监听器
   * @param isMainProcess  是否为主进程
   */
  public static void init(final Context context, PassportConfig appConfig,
      LogoutListener logoutListener, boolean isMainProcess) {
    // The base context is set up in every process; only the API registration below is limited to
    // the main process.
    AppContext.init(context, appConfig, logoutListener, isMainProcess);
    // The user of the last start comes back from the user table (PassportInit.initDB sets it up).
    AppContext.setUserStore(new com.iqiyi.psdk.base.storage.UserCache());
    if (isMainProcess) {
      // getApi() resolves through this registration, so it is meant for use in the main process
      // only.
      register(IPassportApi.class);
    }
  }

  public static void initFingerprint() {
    FingerprintHelper.setup();
  }

  /**
   * 获取通行证API接口的实例对象。
   *
   * @return 获取 Passport Api 对象实例
   */
  public static IPassportApi getApi() {
    return AppContext.getService(IPassportApi.class);
  }
  //endregion

  //region 登录相关方法

  /**
   * 登录方法
   *
   * @param callback  登录回调函数
   */
  @Deprecated
  public static void login(
      String phone,
      String uid, String areaCode, LoginCallback callback) {
    // Passes an empty figureId; the next overload then adds a null authcookie before reaching
    // LoginManager.
    login(phone, uid, areaCode, "", callback);
  }

  /**
   * 登录方法
   *
   * @param callback  登录回调函数
   */
  @Deprecated
  public static void login(
      String phone,
      String uid, String areaCode, String figureId,
      LoginCallback callback) {
    login(phone, uid, areaCode, figureId, null, callback);
  }

  /**
   * 登录方法
   *
   * @param callback  登录回调函数
   */
  @Deprecated
  public static void login(
      String phone,
      String uid, String areaCode, String figureId, String authcookie,
      LoginCallback callback) {
    LoginManager.getInstance().login(phone, uid, areaCode, figureId, authcookie, callback);
  }
  //endregion

}
