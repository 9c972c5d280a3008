/*
 * Lazily created singleton that forwards single trace maps and batches to a BizTraceSink, which
 * here is a BizTraceDispatcher.
 */
package com.velreren.qyapm.agent.trace;

import com.velreren.qyapm.agent.trace.dispatch.BizTraceDispatcher;
import com.velreren.qyapm.agent.trace.sink.BizTraceSink;

import java.util.HashMap;
import java.util.List;

public class BizTraceManager {
    private static volatile BizTraceManager instance;

    public static BizTraceManager getInstance() {
        // Double-checked locking: instance is volatile and the sink is set before instance is
        // published, so any thread that sees a non-null instance also sees its sink.
        if (instance == null) {
            synchronized (BizTraceManager.class) {
                if (instance == null) {
                    BizTraceManager manager = new BizTraceManager();
                    manager.setSink(new BizTraceDispatcher());
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private BizTraceSink sink;


    private BizTraceManager() {
    }

    private void setSink(BizTraceSink sink) {
        this.sink = sink;
    }

    public void dispatchBatch(List<HashMap<String, Object>> list) {
        // If no sink is set, the call is dropped without any error.
        if (sink != null) {
            sink.onTraceBatch(list);
        }
    }

    public void dispatch(HashMap<String, Object> map) {
        if (sink != null) {
            sink.onTrace(map);
        }
    }
}
