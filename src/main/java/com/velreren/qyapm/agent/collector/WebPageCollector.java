/*
 * Claims flow records with the prefix checked here and splits the URL on the "#*#" separator. The
 * text between the first and last separator becomes the page name, and the text after the last
 * separator becomes the URL that is sent.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.deliver.PageTraceDeliver;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.model.FlowRecord;

public class WebPageCollector {
    public static boolean collect(FlowRecord record) {
        String url = record.getUrl();
        if (url != null && url.startsWith("")) {
            LogFacade.logError(String.format("[web page start time]: %d ms",
                    record.getFlow()));
            String pageName = "";
            int firstSep = url.indexOf("#*#");
            int lastSep = url.lastIndexOf("#*#");
            try {
                // For example "x#*#home#*#page" gives name "home" and URL "page". With fewer than
                // two separators, substring throws, the exception is swallowed, and the record is
                // still claimed with nothing sent.
                pageName = url.substring(firstSep + 3, lastSep);
                String newUrl = url.substring(lastSep + 3);
                PageTraceDeliver.sendPageTraceWithUrl(pageName, newUrl, record.getFlow());
            } catch (Throwable t) {
                // malformed record, ignored
            }


            return true;
        }
        return false;
    }
}
