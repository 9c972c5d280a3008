/*
 * Receiver for business trace maps, taking either a batch or a single map.
 */
package com.velreren.qyapm.agent.trace.sink;

import java.util.HashMap;
import java.util.List;

public interface BizTraceSink {

    public void onTraceBatch(List<HashMap<String, Object>> list);

    public void onTrace(HashMap<String, Object> map);
}
