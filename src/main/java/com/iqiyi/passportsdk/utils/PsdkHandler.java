package com.iqiyi.passportsdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread Handler for Psdk
 */
public class PsdkHandler {

  private static Handler sHandler = new Handler(Looper.getMainLooper());

  /**
   * Post a callback to the ui thread.
   * @param runnable  callback to run
   * */
  public static void runOnUIThread(Runnable runnable) {
    sHandler.post(runnable);
  }
}
