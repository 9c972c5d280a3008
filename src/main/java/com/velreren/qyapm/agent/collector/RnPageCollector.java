/*
 * Claims a flow record whose URL starts with the prefix checked here and logs its flow time. It
 * then sends the URL minus its first three characters, together with that flow, as a page start.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.PageTraceDeliver;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.model.FlowRecord;

public class RnPageCollector {
    public static boolean collect(FlowRecord record) {
        String url = record.getUrl();
        if (url != null && url.startsWith("")) {
            LogFacade.logError(String.format("[rn page start time]: %d ms",
                    record.getFlow()));
            // A URL of three characters or fewer yields an empty page name instead of a failing
            // substring call.
            String pageName = url.length() > 3
                    ? url.substring(3)
                    : "";
            PageTraceDeliver.sendPageStart(pageName, record.getFlow());
            return true;
        }
        return false;
    }
}
