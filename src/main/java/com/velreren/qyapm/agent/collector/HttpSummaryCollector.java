/*
 * Hands one HttpSummaryModel straight to HttpSummaryDeliver.sendHttpSummary, with no filtering,
 * batching or null check.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.HttpSummaryModel;
import com.velreren.qyapm.agent.deliver.HttpSummaryDeliver;

public class HttpSummaryCollector {
    public static void collect(HttpSummaryModel httpSummaryModelList){
        HttpSummaryDeliver.sendHttpSummary(httpSummaryModelList);
    }
}
