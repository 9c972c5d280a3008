/*
 * Forwards a CommonModel unchanged to CommonDeliver.deliverCommon, with no filtering or null
 * check.
 */
package com.velreren.qyapm.agent.collector;

import com.velreren.qyapm.agent.android.model.CommonModel;
import com.velreren.qyapm.agent.deliver.CommonDeliver;

public class CommonModelCollector {
    public static void collect(CommonModel commonModel) {
        CommonDeliver.deliverCommon(commonModel);
    }
}
