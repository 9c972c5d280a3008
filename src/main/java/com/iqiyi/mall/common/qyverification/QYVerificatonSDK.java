package com.iqiyi.mall.common.qyverification;

import android.app.Activity;
import android.app.Application;

import com.iqiyi.qyverificationcenter.QYVerificationCenter;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;

/**
 * Static pass-through. The step comments require init, then initData, before verification.
 */
public class QYVerificatonSDK {
    /**
     * 第一步 初始化
     *
     * @param application 没有请传当前当前activity.getApplication()
     * @param platformV   平台标识，0 海外，1 国内   (必传)
     * @param apiVersion  api版本号（必传）
     * @param verType     验证码类型，如拼图 “pt” （必传）
     */
    public static void init(Application application, String platformV, String apiVersion, String verType) {
        QYVerificationCenter.init(application, platformV, apiVersion, verType);
    }

    /**
     * 第二步 初始化
     *
     * @param activity            当前Activity
     * @param iqiyiId
     * @param iqiyId              当前user的iqiyiId （必传）
     */
    public static void initData(Activity activity, String iqiyiId, String iqiyId) {
        // Both id arguments are passed on unchanged and in the same order.
        QYVerificationCenter.initData(activity,iqiyiId,iqiyId);
    }

    /**
     * The outcome is reported only through the callback.
     */
    public static void verification(VerifiyConfig verifyConfig, VerifyCallBack verificationcallBack) {
        QYVerificationCenter.verification(verifyConfig, verificationcallBack);
    }

}
