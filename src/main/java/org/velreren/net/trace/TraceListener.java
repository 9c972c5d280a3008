package org.velreren.net.trace;

import java.util.HashMap;
import java.util.List;

/**
 * Receives the trace log of a request (one map per step) once it has finished.
 */
public interface TraceListener {

    void onTraceLogs(List<HashMap<String, Object>> traceLogs);
}
