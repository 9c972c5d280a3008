/*
 * Holds one business trace in static fields shared by every caller in the process and reports it
 * as a statistics map through PayBaseInfoUtils.sendStatistics. Callers set startTime and the
 * timing fields directly or through setTraceInfo. reset then computes the total elapsed time from
 * startTime and sends the report.
 */
package com.iqiyi.basepay.pingback;

import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;

import java.util.HashMap;

public class BizTraceHelper
{
    private static String bizType = "";
    private static String errorNo = "0";
    public static long moTime;
    private static String partTime = "0";
    private static long prpTime;
    public static long startTime;
    private static String subBizId = "";
    public static long totalTime;
    public static long twdTime;

    public static void reset()
    {
        // moTime and twdTime are zeroed before send, so a report made through reset carries 0 for
        // tmotv and tmwdtv. totalTime comes from Long.parseLong, which throws
        // NumberFormatException on non-numeric text.
        moTime = 0L;
        twdTime = 0L;
        totalTime = Long.parseLong(TimeUtils.getElapsedTime(startTime));
        send();
    }

    public static void send()
    {
        HashMap<String, Object> map = new HashMap<>();
        // These four entries are fixed; only the trace fields below vary between reports.
        map.put("tbizid", "8");
        map.put("tcache", "0");
        map.put("tberrmsg", "");
        map.put("tldtp", "0");
        map.put("tsubizid", subBizId);
        map.put("tbiztp", bizType);
        map.put("tberrno", errorNo);
        map.put("tsttm", Long.valueOf(startTime));
        map.put("tprptv", Long.valueOf(prpTime));
        map.put("tpartv", partTime);
        map.put("tmotv", Long.valueOf(moTime));
        map.put("tmwdtv", Long.valueOf(twdTime));
        map.put("ttotv", Long.valueOf(totalTime));
        LogUtils2.logDebug("PayBizTraceHelper", "tbiztp:" + bizType + " tsubizid:" + subBizId + " tberrno:" + errorNo + " tsttm:" + startTime + " tprptv:" + prpTime + " tpartv:" + partTime + " tmotv:" + moTime + " ttotv:" + totalTime);
        PayBaseInfoUtils.sendStatistics(map);
    }

    public static void setTraceInfo(String partTime, String errorNo)
    {
        BizTraceHelper.partTime = partTime;
        BizTraceHelper.errorNo = errorNo;
    }
}
