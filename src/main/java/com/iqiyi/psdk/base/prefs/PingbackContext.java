/*
 * Holds the single shared record of the current login attempt that the pingback reports read. It
 * keeps the start page and the current page, the latest phase and result, and underscore-separated
 * logs of biz names, pages, phases and results. Reports read these logs and then call reset, and
 * startLogin clears everything and names the entry page. No method is synchronized, so all callers
 * share one mutable state.
 */
package com.iqiyi.psdk.base.prefs;

import com.velreren.net.adapter.HttpAdapterException;

public class PingbackContext {
    private static final PingbackContext instance = new PingbackContext();

    /**
     * Each log appends an entry followed by "_" only while its length is under 100, so it can end
     * just above 100: at length 98, appending "abcd" gives 103, and later appends are ignored
     * until reset.
     */
    private StringBuilder bizLog = new StringBuilder();
    private StringBuilder pageLog = new StringBuilder();
    private StringBuilder phaseLog = new StringBuilder();
    private String phase = "";

    private StringBuilder resultLog = new StringBuilder();
    private String result = "";
    private String currentPage;
    private String previousPage;

    private PingbackContext() {
    }

    public static PingbackContext getInstance() {
        return instance;
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    public String getPhaseLog() {
        return String.valueOf(phaseLog);
    }

    public String getResultLog() {
        return String.valueOf(resultLog);
    }

    public void appendPageLog(String pageInfo) {
        if (pageLog != null && pageLog.length() < 100) {
            // A null pageInfo is appended by StringBuilder as the text "null".
            pageLog.append(pageInfo).append("_");
        }

    }

    public void appendBizLog(String biz) {

        if (bizLog != null && bizLog.length() < 100) {
            bizLog.append(biz).append("_");
        }
    }

    public String getPageLog() {
        return String.valueOf(pageLog);
    }

    public String getBizLog() {
        return String.valueOf(bizLog);
    }

    public void setPageInfo(String phase, String result, String pageInfo) {
        setPhase(phase);
        setResult(result);
        appendPageLog(pageInfo);
    }

    public void setPreviousPage(String page) {
        previousPage = page;
    }

    public void setPhase(String phase) {
        this.phase = phase;
        if (phaseLog != null && phaseLog.length() < 100) {
            phaseLog.append(phase).append("_");
        }

    }

    public void setResult(String result) {
        this.result = result;
        if (resultLog != null && resultLog.length() < 100) {
            resultLog.append(result).append("_");

        }
    }

    public void startLogin(String previousPage) {
        reset();
        setCurrentPage("plogin");
        setPreviousPage(previousPage);
    }

    public String getPhase() {
        return phase;
    }

    public String getResult() {
        return result;
    }

    /**
     * Same mapping as ErrorHandler.handleError, except that it always uses statusCode for HTTP
     * errors, records "exception" for unknown objects and sends no pingback.
     */
    public void recordError(Object o, String pageInfo) {
        if (o instanceof HttpAdapterException) {
            HttpAdapterException e = (HttpAdapterException) o;
            setPageInfo(String.valueOf(e.statusCode), e.stringContent, pageInfo);

        } else if (o instanceof Exception) {
            Exception e = (Exception) o;
            setPageInfo(e.getMessage(), String.valueOf(e), pageInfo);

        } else if (o instanceof String) {
            String result = (String) o;
            setPageInfo(result, result, pageInfo);

        } else {
            setPageInfo("exception", "exception", pageInfo);
        }
    }

    public void reset() {
        setCurrentPage("");
        setPreviousPage("");
        phase = "";
        result = "";
        // Setting the lengths to zero keeps the same builders instead of replacing them, which
        // keeps the null checks in the append methods true.
        bizLog.setLength(0);
        pageLog.setLength(0);
        phaseLog.setLength(0);
        resultLog.setLength(0);

    }
}
