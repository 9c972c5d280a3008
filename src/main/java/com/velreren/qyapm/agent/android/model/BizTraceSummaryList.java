/*
 * Wraps a list of business trace summaries, keeping the list reference as passed in and returning
 * that same reference from its getter.
 */
package com.velreren.qyapm.agent.android.model;

import java.util.List;

public class BizTraceSummaryList {
    private List<BizTraceSummaryModel> summaries;

    public BizTraceSummaryList(List<BizTraceSummaryModel> summaries) {
        this.summaries = summaries;
    }

    public List<BizTraceSummaryModel> getBizTraceSummaries() {
        return summaries;
    }
}
