package com.iqiyi.psdk.base.trace;

/**
 * The login trace's states (idle, started, recorded, reported) and the keys of a trace record as
 * it is handed to the APM's business trace.
 */
public final class PluginObserver {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_RECORDED = 2;
    public static final int STATUS_REPORTED = 3;

    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_BIZ_ID = "biz_id";
    public static final String KEY_BIZ_TYPE = "biz_type";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_BIZ_STATUS_CODE = "biz_status_code";
    public static final String KEY_BIZ_RESULT_CODE = "biz_result_code";
    public static final String KEY_BIZ_ERROR_CODE = "biz_error_code";
    public static final String KEY_BIZ_ERROR_MSG = "biz_error_msg";
    public static final String KEY_BIZ_TRACE_TOTAL_INTERVAL = "biz_trace_total_interval";
    public static final String KEY_PREPARE_INTERVAL = "prepare_interval";
    public static final String KEY_PARSE_INTERVAL = "parse_interval";
    public static final String KEY_VIEW_MODEL_CREATE_INTERVAL = "view_model_create_interval";

    private PluginObserver() {
    }
}
