/*
 * Names the fields of a QoS pingback and sends one built from a QosDataModel. sendQos copies each
 * model field into a map under the key names held in these static fields and adds the SDK version.
 * It then sends the map twice through PingbackFactory as guaranteed "allpay" pingbacks with t=9:
 * first as built, then with a fixed p1 and, when available, the host's p1 as pkg_p1. generateTag
 * and clearTag manage a tag persisted in preferences under "diy_tag".
 */
package com.iqiyi.basepay.pingback;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.PreferenceUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.velreren.android.pingback.factory.PingbackFactory;

public class QosKeys
{
    public static String appId;
    public static String autoRenew;
    public static String backTime;
    public static String bossPlat;
    public static String cashier;
    public static String checkTime;
    public static String closed;
    public static String dbgMsg;
    public static String doTime;
    public static String drawTime;
    public static String failCode;
    public static String failType;
    public static String getSkuTime;
    public static String isCache;
    public static String other;
    public static String oriTradeId;
    public static String partner;
    public static String payName;
    public static String payType;
    public static String pid;
    public static String psv;
    public static String quiet;
    public static String reqTime;
    public static String sdkTime;
    public static String skuKey;
    public static String src;
    /**
     * Every key is a public static field, so code that reassigns one changes the map key sendQos
     * uses from then on.
     */
    public static String step = "diy_step";
    public static String tag;
    public static String testMode;
    public static String tradeId;
    public static String waitTime;

    static
    {
        // The static block runs once at class initialization, before any method here can read
        // these fields.
        other = "diy_other";
        dbgMsg = "diy_dbgmsg";
        failType = "diy_failtype";
        failCode = "diy_failcode";
        psv = "diy_psv";
        cashier = "diy_cashier";
        partner = "diy_partner";
        autoRenew = "diy_autorenew";
        payName = "diy_payname";
        tag = "diy_tag";
        quiet = "diy_quiet";
        testMode = "diy_testmode";
        src = "diy_src";
        bossPlat = "diy_bossplat";
        payType = "diy_paytype";
        appId = "diy_appid";
        pid = "diy_pid";
        skuKey = "diy_sku";
        tradeId = "diy_tradeid";
        oriTradeId = "diy_oritradeid";
        closed = "diy_closed";
        reqTime = "diy_reqtm";
        backTime = "diy_backtm";
        getSkuTime = "diy_getskutm";
        isCache = "diy_iscache";
        drawTime = "diy_drawtm";
        waitTime = "diy_waittm";
        doTime = "diy_dotm";
        sdkTime = "diy_sdktm";
        checkTime = "diy_checktm";
    }

    public static void clearTag()
    {
        // After this removal the next generateTag returns a plain id without the "_1" suffix.
        PreferenceUtils.remove(AppGlobals.getInstance().context, "diy_tag", false);
    }

    // A new tag gets a "_1" suffix when a previous tag is still stored
    public static String generateTag()
    {
        String str = UUID.randomUUID().toString();
        // The caller gets the suffixed value but the stored one is plain; e.g. with a tag already
        // stored, a new id abc returns "abc_1" while "abc" replaces the stored tag.
        String result = PreferenceUtils.contains(AppGlobals.getInstance().context, "diy_tag") ? str + "_1" : str;
        PreferenceUtils.put(AppGlobals.getInstance().context, "diy_tag", str, false);
        return result;
    }

    public static void sendQos(QosDataModel model)
    {
        if (model == null)
            return;
        Map<String, String> map = new HashMap<>();
        // HashMap accepts null values, so any model field left null goes into the map as null.
        map.put(step, model.diy_step);
        map.put(tag, model.diy_tag);
        map.put(cashier, model.diy_cashier);
        map.put(src, model.diy_src);
        map.put(failType, model.diy_failtype);
        map.put(failCode, model.diy_failcode);
        map.put(reqTime, model.diy_reqtm);
        map.put(backTime, model.diy_backtm);
        map.put(drawTime, model.diy_drawtm);
        map.put(partner, model.diy_partner);
        map.put(quiet, model.diy_quiet);
        map.put(testMode, model.diy_testmode);
        map.put(bossPlat, model.diy_bossplat);
        map.put(pid, model.diy_pid);
        map.put(autoRenew, model.diy_autorenew);
        map.put(payName, model.diy_payname);
        map.put(payType, model.diy_paytype);
        map.put(appId, model.diy_appid);
        map.put(skuKey, model.diy_sku);
        map.put(tradeId, model.diy_tradeid);
        map.put(oriTradeId, model.diy_oritradeid);
        map.put(closed, model.diy_closed);
        map.put(getSkuTime, model.diy_getskutm);
        map.put(isCache, model.diy_iscache);
        map.put(waitTime, model.diy_waittm);
        map.put(doTime, model.diy_dotm);
        map.put(sdkTime, model.diy_sdktm);
        map.put(checkTime, model.diy_checktm);
        map.put(other, model.diy_other);
        map.put(dbgMsg, model.diy_dbgmsg);
        map.put(psv, CommonUtils.getSdkVersionName());
        // The debug log lists only some of the fields; psv, pid, sku, trade ids, closed, iscache,
        // getskutm, other and dbgmsg are sent but not logged.
        LogUtils2.logDebug("qos pingback", "\ndiy_step:" + model.diy_step + "\ndiy_tag:" + model.diy_tag + "\ndiy_src:" + model.diy_src + "\ndiy_cashier:" + model.diy_cashier + "\ndiy_partner:" + model.diy_partner + "\n\ndiy_failtype:" + model.diy_failtype + "\ndiy_failcode:" + model.diy_failcode + "\n\ndiy_reqtm:" + model.diy_reqtm + "\ndiy_backtm:" + model.diy_backtm + "\ndiy_drawtm:" + model.diy_drawtm + "\ndiy_bossplat:" + model.diy_bossplat + "\n\ndiy_autorenew:" + model.diy_autorenew + "\ndiy_payname:" + model.diy_payname + "\ndiy_paytype:" + model.diy_paytype + "\ndiy_waittm:" + model.diy_waittm + "\ndiy_dotm:" + model.diy_dotm + "\ndiy_sdktm:" + model.diy_sdktm + "\ndiy_checktm:" + model.diy_checktm);
        // The fixed p1 and pkg_p1 are put into the map only after this first send call returns.
        PingbackFactory.createQosPingback("allpay", map, 0L).addParam("t", "9").setGuaranteed(true).send();
        map.put("p1", "7_72_724");
        // pkg_p1 is added only when the host's p1 is non-empty.
        if (!CommonUtils.isEmpty(PayPingbackInfoUtils.getP1()))
            map.put("pkg_p1", PayPingbackInfoUtils.getP1());
        PingbackFactory.createQosPingback("allpay", map, 0L).addParam("t", "9").setGuaranteed(true).send();
    }
}
