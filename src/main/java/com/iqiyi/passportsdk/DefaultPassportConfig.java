/*
 * Supplies the passport SDK's AppConfig2 values. The device fingerprint is fetched on every call
 * through the module manager's fingerprint module. Mode and region come from ModeContext, and
 * request headers come from CommonParamsUtils using the application context. The remaining getters
 * return fixed constants. No fields are held, so each getter recomputes or returns its constant,
 * and calls may come in any order.
 */
package com.iqiyi.passportsdk;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.bridge.AppConfig2;

import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.CommonParamsUtils;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 默认的通行证SDK配置类。
 *
 * @see AppConfig2
 */
public class DefaultPassportConfig implements AppConfig2 {

  /**
   * 从指纹模块中读取设备指纹。
   *
   * @return 设备指纹。
   */
  private String readFingerprint() {
    // A fresh bean is built for each call and given the application context before it is handed to
    // the module.
    FingerPrintExBean exBean = new FingerPrintExBean(101);
    exBean.context = QyContext.getAppContext();
    // The module's result is cast to String: a null result passes through as null, while a result
    // of any other type throws ClassCastException here.
    return (String) getFingerprintModule().getDataFromModule(exBean);
  }

  /**
   * 获取指纹模块的实例。
   *
   * @return 指纹模块的实例。
   */
  private ICommunication getFingerprintModule() {
    return ModuleManager.getInstance().getFingerPrintModule();
  }

  /**
   * 获取设备指纹。
   *
   * @return 设备指纹。
   */
  @Override
  public String getFingerprint() {
    return readFingerprint();
  }

  /**
   * 获取当前应用的模式。
   *
   * @return 当前应用的模式。
   */
  @Override public String getMode() {
    return ModeContext.getMode();
  }

  /**
   * 获取当前应用的区域。
   *
   * @return 台湾模式下为"tw"，否则为"cn"。
   */
  @Override public String getRegion() {
    // Region has two outcomes: Taiwan mode gives "tw", and every other mode falls through to "cn".
    return ModeContext.isTaiwanMode() ? "tw" : "cn";
  }

  /**
   * 获取通用的网络请求参数。
   *
   * @return 以Map的形式返回的参数。
   */
  @Override public Map<String, String> getHeaders() {
    return CommonParamsUtils.getCommonParams(QyContext.getAppContext());
  }

  /**
   * 获取默认的字符串对。
   *
   * @return 两个空字符串组成的字符串对。
   */
  @Override public Pair<String, String> getDefaultPair() {
    return Pair.create("", "");
  }

  /**
   * 获取应用的ID。
   *
   * @return 应用的ID。
   */
  @Override public String getAppId() {
    return "346";
  }

  /**
   * 获取产品ID。
   *
   * @return 产品ID。
   */
  @Override public String getProductId() {
    return "02023731010000000000";
  }

  /**
   * 获取公钥。
   *
   * @return 公钥。
   */
  @Override public String getPublicKey() {
    return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
  }

  /**
   * 获取签名密钥。
   *
   * @return 始终为null。
   */
  @Override public String getSignKey() {
    // Null rather than an empty string, so callers that read the sign key need a null check before
    // using it.
    return null;
  }

  /**
   * 获取代理的ID。
   *
   * @return 代理的ID。
   */
  @Override public String getAgentId() {
    return "088";
  }

  /**
   * 获取后缀。
   *
   * @return 空字符串。
   */
  @Override public String getSuffix() {
    return "";
  }
}
