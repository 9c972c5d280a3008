/*
 * Passes an HttpModelList unchanged to HttpDeliver.sendHttp, adding no filtering or null check.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.HttpModelList;
import com.velreren.qyapm.agent.deliver.HttpDeliver;

public class GenericModelCollector {

    public static void collect(HttpModelList httpModelList) {
        HttpDeliver.sendHttp(httpModelList);
    }

}
