/*
 * Holds one login trace: its start time, login type, error information and the performance maps
 * collected while it runs. toMap flattens these into a map keyed by PluginObserver constants. It
 * computes the total interval from startTime to now, capped at 20 seconds, and then lets the last
 * performance map override the base entries. setErrorInfo copies the result text from a
 * PingbackContext and turns its phase code into a numeric bizErrorCode.
 */
package com.iqiyi.psdk.base.trace;

import com.iqiyi.psdk.base.prefs.PingbackContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TraceBean {
    // 开始时间是真正开始的时间
    private long startTime = 0;
    private String bizId = "22";
    private String subBizId = "";
    private String bizType = "";
    // 二级错误码
    private String errorCode;
    // 耗时
    private long bizTraceTotalInterval = 0;
    // 传入的错误码
    private long bizErrorCode = 0;
    // 传入的错误码信息
    private String bizErrorMsg = "";
    // 传入的解析耗时
    private long parseInterval = 0;
    // 传入的初始化耗时
    private long viewModelCreateInterval = 0;
    // 传入的状态码和结果码
    private String bizStatusCode = "0", bizResultCode = "0";
    private long prepareInterval = 0;
    /**
     * The constructor replaces this list with a synchronized one, so single add/get/size calls
     * from different threads are serialized.
     */
    private List<HashMap<String, Object>> performanceDataList = new ArrayList<>();
    //登录方式
    private String loginType;

    public TraceBean() {
        performanceDataList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
    }

    /**
     * getElapsedTime reads this. Left at 0, the elapsed time is huge and gets capped at 20000.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "PBTraceBean{" +
                "mStartTime=" + startTime +
                ", mBizId='" + bizId + '\'' +
                ", mSubBizId='" + subBizId + '\'' +
                ", mBizType='" + bizType + '\'' +
                ", mPrepareInterval=" + prepareInterval +
                ", mBizErrorCode=" + bizErrorCode +
                ", mBizErrorMsg='" + bizErrorMsg + '\'' +
                ", mParseInterval=" + parseInterval +
                ", mViewModelCreateInterval=" + viewModelCreateInterval +
                ", mBizTraceTotalInterval=" + bizTraceTotalInterval +
                ", mPerformanceDataList=" + performanceDataList +
                ", loginType='" + loginType + '\'' +
                '}';
    }

    /**
     * This returns the live list, so callers see later additions.
     */
    public List<HashMap<String, Object>> getPerformanceDataList() {
        return performanceDataList;
    }

    /**
     * A null incoming list is ignored, and null maps inside it are skipped while appending.
     */
    public void addPerformanceData(List<HashMap<String, Object>> performanceList) {
        if (this.performanceDataList == null || performanceList == null) {
            return;
        }

        appendPerformanceData(performanceList);

    }

    private void appendPerformanceData(List<HashMap<String, Object>> performanceList) {
        for (HashMap<String, Object> map : performanceList) {
            if (map != null && performanceDataList != null) {
                performanceDataList.add(map);
            }

        }
    }


    /**
     * toMap is called at report time, so the total interval reflects that moment.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(PluginObserver.KEY_START_TIME, startTime);
        map.put(PluginObserver.KEY_BIZ_ID, bizId);
        map.put(PluginObserver.KEY_LOGIN_TYPE, loginType);
        map.put(PluginObserver.KEY_BIZ_STATUS_CODE, bizStatusCode);
        map.put(PluginObserver.KEY_BIZ_RESULT_CODE, bizResultCode);
        map.put(PluginObserver.KEY_BIZ_TYPE, bizType);
        map.put(PluginObserver.KEY_BIZ_ERROR_CODE, bizErrorCode);
        map.put(PluginObserver.KEY_BIZ_ERROR_MSG, bizErrorMsg);
        map.put(PluginObserver.KEY_PARSE_INTERVAL, parseInterval);
        map.put(PluginObserver.KEY_VIEW_MODEL_CREATE_INTERVAL, viewModelCreateInterval);
        map.put(PluginObserver.KEY_BIZ_TRACE_TOTAL_INTERVAL, getElapsedTime());
        map.put(PluginObserver.KEY_PREPARE_INTERVAL, prepareInterval);

        if (performanceDataList != null) {
            int size = performanceDataList.size();
            // putAll runs last, so any key shared with the base entries takes the performance
            // map's value.
            if (size > 0 && performanceDataList.get(size - 1) != null) {
                // 合入最后一条性能数据
                map.putAll(performanceDataList.get(size - 1));
            }
        }


        return map;
    }

    /**
     * Example: startTime 1000 and now 6000 give 5000; now 30000 gives 29000, capped to 20000. A
     * startTime later than now gives a negative value, which is not capped.
     */
    private long getElapsedTime() {
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;
        //20s
        long tooLong = 20 * 1000L;
        if (elapsedTime > tooLong) {
            elapsedTime = tooLong;
        }
        return elapsedTime;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;

    }

    /**
     * A null phase makes the string switch throw NullPointerException. The result text is copied
     * for every code.
     */
    public void setErrorInfo(PingbackContext context) {
        errorCode = context.getPhase();
        bizErrorMsg = context.getResult();

        // For example "P00416" gives 80090002. An unlisted phase leaves bizErrorCode at its
        // previous value, 0 for a fresh bean.
        switch (errorCode) {
            case "A00101":
                bizErrorCode = 80090001;
                break;
            case "A00102":
            case "P00100":
            case "P00416":
                bizErrorCode = 80090002;
                break;
            case "P00412":
            case "P00413":
                bizErrorCode = 80090003;
                break;
            case "A00006":
                bizErrorCode = 80090004;
                break;
            case "P00307":
                bizErrorCode = 80090005;
                break;
            case "DB_ERROR":
                bizErrorCode = 80090006;
                break;
            default:
                break;
        }
    }
}
