package org.velreren.net.toolbox;

import okhttp3.Call;
import okhttp3.Protocol;

/**
 * Short text forms of OkHttp objects for listeners and logs.
 */
public class CallUtils {

    /** The URL the call requests, null for a null call. */
    public static String describe(Call call) {
        return call == null ? null : call.request().url().toString();
    }

    /** The protocol's name ("http/1.1", "h2"), null when there is none yet. */
    public static String describe(Protocol protocol) {
        return protocol == null ? null : protocol.toString();
    }
}
