/*
 * Process-wide entry point that stores the host's PayConfig for the static ConfigHelper getters
 * and turns on debug logging.
 */
package com.iqiyi.finance.fingerprintpay;

import android.content.Context;

import com.iqiyi.finance.fingerprintpay.config.ConfigHelper;
import com.iqiyi.finance.fingerprintpay.config.PayConfig;
import com.iqiyi.finance.fingerprintpay.log.FingerprintLog;

public class FingerprintPayManager {
    public static FingerprintPayManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that lazy creation thread-safe.
     */
    private static class Holder {
        static final FingerprintPayManager INSTANCE = new FingerprintPayManager();
    }

    /**
     * 保存接入方配置并设置日志级别
     *
     * @param context context，为空时通过 config 报告错误
     * @param config  接入方配置，为空时直接返回
     */
    public void init(Context context, PayConfig config) {
        if (null == config) {
            return;
        }

        if (context == null) {
            config.reportError(context, "please init QYFinance first");
            return;
        }
        // Until this runs, ConfigHelper getters return their fallback values.
        ConfigHelper.setConfig(config);
        FingerprintLog.setLogLevel();
    }


}
