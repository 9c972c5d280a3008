/*
 * Lazily created singleton that follows one login trace at a time through status. startTrace
 * creates a bean and sets STARTED. recordErrorInfo or markErrorStatus set RECORDED.
 * appendPerformance adds data while STARTED or RECORDED and reports once RECORDED. finishTrace
 * stamps error info and reports. A successful reportTrace dispatches through BizTraceManager, sets
 * REPORTED and drops the bean, so each bean is dispatched at most once.
 */
package com.iqiyi.psdk.base.trace;

import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.velreren.qyapm.agent.trace.BizTraceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TraceManager {

    /**
     * This is overwritten from PassportPrefs when the singleton is first created, so a value set
     * before getInstance does not survive.
     */
    public static boolean traceEnabled = true;


    private TraceBean currentBean;
    private int status;
    /**
     * volatile supports the double-checked creation in getInstance.
     */
    private static volatile TraceManager instance;


    private TraceManager() {
        traceEnabled = PassportPrefs.getTraceSwitch();
        PassportLog.log("PBTraceManager--> ", " traceSwitch is " + traceEnabled);
        status = PluginObserver.STATUS_IDLE;

    }

    public static TraceManager getInstance() {
        if (instance == null) {
            synchronized (TraceManager.class) {
                if (instance == null) {
                    instance = new TraceManager();
                }
            }
        }
        return instance;
    }


    /**
     * This does nothing without an active bean or when tracing is off.
     */
    public void recordErrorInfo(PingbackContext context) {
        if (currentBean == null || !traceEnabled) {
            return;
        }
        status = PluginObserver.STATUS_RECORDED;
        currentBean.setErrorInfo(context);
    }


    /**
     * Only status changes, even with no bean or tracing off. The report then happens on the next
     * appendPerformance.
     */
    public void markErrorStatus(PingbackContext context) {
        status = PluginObserver.STATUS_RECORDED;
    }

    /**
     * Starting again discards any bean that was not yet reported.
     */
    public void startTrace(String loginType) {

        if (!traceEnabled) {
            return;
        }


        currentBean = new TraceBean();
        currentBean.setLoginType(loginType);
        currentBean.setStartTime(System.currentTimeMillis());
        status = PluginObserver.STATUS_STARTED;
    }

    public void finishTrace(PingbackContext context) {
        if (currentBean == null || !traceEnabled) {
            return;
        }
        // Status is left as is, so reportTrace dispatches only if it is STARTED or RECORDED.
        currentBean.setErrorInfo(context);
        reportTrace(currentBean);
    }

    public void appendPerformance(List<HashMap<String, Object>> performanceDataList) {
        if (currentBean == null || !traceEnabled) {
            return;
        }
        try {
            // In RECORDED both branches run, so the new data is added before the report that
            // includes it.
            if (status == PluginObserver.STATUS_STARTED || status == PluginObserver.STATUS_RECORDED) {
                currentBean.addPerformanceData(performanceDataList);
            }
            if (status == PluginObserver.STATUS_RECORDED) {
                reportTrace(currentBean);
            }
        } catch (NullPointerException e) {
            ErrorReporter.report(e);
        }
    }


    private void reportTrace(TraceBean bean) {
        if (bean == null || bean.getPerformanceDataList() == null || !traceEnabled) {
            PassportLog.log("PBTraceManager--> ", " currentBean is null");
            return;
        }
        // These return early without dropping the bean.
        if (status == PluginObserver.STATUS_IDLE || status == PluginObserver.STATUS_REPORTED) {
            PassportLog.log("PBTraceManager--> ", " status is invalid");
            return;
        }

        int performanceSize = bean.getPerformanceDataList().size();
        // With no performance data the bean and status are kept, so a later appendPerformance can
        // still report.
        if (performanceSize == 0) {
            PassportLog.log("PBTraceManager--> ", " performance size is 0");
            return;
        }

        try {
            // With one entry, toMap already merges it, so a single map is dispatched.
            if (performanceSize == 1) {
                BizTraceManager.getInstance().dispatch(bean.toMap());
            } else {
                // 前面的性能数据原样上报，最后一条替换为合并后的数据
                List<HashMap<String, Object>> traceList = new ArrayList<>();
                // For size 3, entries 0 and 1 are sent as is, and entry 2 is replaced by toMap,
                // which merges it over the bean fields.
                for (int i = 0; i < performanceSize; i++) {
                    if (i < performanceSize - 1) {
                        traceList.add(bean.getPerformanceDataList().get(i));
                    } else {
                        traceList.add(bean.toMap());
                    }
                }
                BizTraceManager.getInstance().dispatchBatch(traceList);
            }
        } catch (Exception e) {
            // A dispatch failure is only reported. The bean is still marked REPORTED and cleared
            // below.
            ErrorReporter.report(e);
        }


        status = PluginObserver.STATUS_REPORTED;
        currentBean = null;
    }
}
