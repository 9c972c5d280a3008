/*
 * Static entry points for pingbacks: factory methods for Pingback2 objects, and a payment-step
 * report. The report fills a Pingback2 with device, user and step fields, posts it, and appends a
 * one-line summary to the public static log string. recordFail sends the same report as step "0",
 * with only amount, partner, failure and request time set.
 */
package com.iqiyi.basepay.pingback;

import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;

import android.os.Build;

import java.util.Date;

public class PingbackSender
{
    public static String log = "";

    public static Pingback2 altActPingback()
    {
        return Pingback2.altAct();
    }

    private static void appendLog(String step, String cash, String type, String fail)
    {
        if (CommonUtils.isEmpty(log))
            log = "";
        String date = new Date().toString().trim();
        StringBuilder builder = new StringBuilder();
        // Each call adds one line, e.g. "<date>;step=1;cash=600;type=2;fail=" followed by a
        // newline, after all earlier lines.
        builder.append(log).append(date).append(";step=").append(step).append(";cash=").append(cash).append(";type=").append(type).append(";fail=").append(fail).append("\n");
        log = builder.toString();
    }

    public static Pingback2 newPingback()
    {
        return new Pingback2();
    }

    public static void recordFail(String cash, String partner, String fail, String reqTime)
    {
        sendGpayPingback("0", cash, partner, "", "", "", fail, reqTime, "");
    }

    public static void sendGpayPingback(String step, String cash, String partner, String responseCode, String pay, String appId, String fail, String reqTime, String uflag)
    {
        // The endpoint base comes from the api.base.url system property and falls back to a
        // built-in default when the property is unset.
        Pingback2 pingback = new Pingback2(System.getProperty("api.base.url", "http://stats.example/") + "v5/mbd/gpay?");
        pingback.addParam("p1", PayPingbackInfoUtils.getP1());
        pingback.addParam("u", PayPingbackInfoUtils.getQiyiIdV2());
        pingback.addParam("pu", CommonUtils.isEmpty(AppInfoUtils.getAppId()) ? "" : AppInfoUtils.getAppId());
        pingback.addParam("os", Build.VERSION.RELEASE);
        pingback.addParam("v", PayBaseInfoUtils.getQiyiId());
        pingback.addParam("mkey", PayPingbackInfoUtils.getKey());
        pingback.addParam("mod", PayPingbackInfoUtils.getMode());
        pingback.addParam("net_work", CommonUtils.getNetworkTypeName());
        pingback.addParam("qyidv2", PayPingbackInfoUtils.getQiyiIdV2());
        pingback.addParam("ua_model", CommonUtils.getDeviceModel());
        pingback.addParam("psv", CommonUtils.getSdkVersionName());
        // postToServer adds its common fields only for keys not yet present, so the values set
        // above for p1, u, pu, v, mkey, mod, ua_model and qyidv2 take precedence; e.g. u here is
        // the v2 id, not the agent type.
        pingback.addParam("step", step);
        pingback.addParam("cash", cash);
        pingback.addParam("partner", partner);
        pingback.addParam("response_code", responseCode);
        pingback.addParam("pay", pay);
        pingback.addParam("appid", appId);
        pingback.addParam("fail", fail);
        pingback.addParam("reqt", reqTime);
        pingback.addParam("uflag", uflag);
        pingback.postToServer();
        // The local log line records the pay argument under type, not the partner.
        appendLog(step, cash, pay, fail);
    }
}
