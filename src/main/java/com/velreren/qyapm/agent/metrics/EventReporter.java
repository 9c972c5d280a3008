/*
 * Wraps event payloads in OomReportModel objects and passes them to QosMemDeliver. The queue
 * methods cache a model for later and the send methods send one now. Each variant stamps its own
 * type constant, and all but queueEvent set the timestamp and pid to 0.
 */
package com.velreren.qyapm.agent.metrics;

import com.velreren.qyapm.agent.android.model.OomReportModel;
import com.velreren.qyapm.agent.deliver.QosMemDeliver;

import java.util.Map;

public class EventReporter {

    private static EventReporter instance = null;

    public static String TYPE_ZERO = "0";
    public static String TYPE_TWO = "2";
    public static String TYPE_ONE = "1";
    public static String TYPE_FOUR = "4";
    public static String TYPE_FIVE = "5";
    public static String TYPE_SIX = "6";

    private EventReporter() {
    }

    /**
     * The only variant that passes the caller's timestamp, info and pid through unchanged.
     */
    public void queueEvent(String _account, long _timestamp, String _info, int _pid, Map<String, Object> params) {
        QosMemDeliver.cacheQosMem(new OomReportModel(_account, _timestamp, _info, _pid, params));
    }

    public void queueSimpleEvent(String _account,Map<String, Object> params) {
        QosMemDeliver.cacheQosMem(new OomReportModel(_account, 0, TYPE_SIX, 0,params));
    }

    public void sendEvent(String _account, Map<String, Object> params) {
        QosMemDeliver.sendQosMem(new OomReportModel(_account, 0, TYPE_FOUR, 0,params));
    }

    public void sendGlobalEvent(Map<String, Object> params) {
        QosMemDeliver.sendQosMem(new OomReportModel("", 0, TYPE_FIVE, 0,params));
    }

    /**
     * Creates the instance on the first call, without taking a lock.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }
}
