package org.velreren.android.pingback.factory;

import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.appender.DefaultParamAppender;

/**
 * A factory for creating {@link Pingback} objects based on predefined business models.
 */
public final class PingbackFactory {
    /**
     * Create a {@code /act} Pingback
     * @param t param {@code "t"}
     * @param params extra params
     */
    public static Pingback createActPingback(String t, Map<String, String> params) {
        // Only /act Pingbacks enable retry and set the schema flag. The evt and qos builders do
        // neither.
        return newPingback(t, "/act", params, true, SignatureKeys.actKeys, "act_pbcldctr").enableRetry();
    }

    /**
     * Create a {@code /act} Pingback with "rpage", "block", "rseat" params
     * @param t param {@code "t"}
     * @param rpage param {@code "rpage"}, skipped if null
     * @param block param {@code "block"}, skipped if null
     * @param rseat param {@code "rseat"}, skipped if null
     */
    public static Pingback createWithPage(String t, String rpage,
                                   String block, String rseat, Map<String, String> params) {
        // Each of rpage, block and rseat is added only when it is non-null, so callers can pass
        // null for any they lack.
        Pingback p = createActPingback(t, params);
        if (rpage != null) {
            p.addParam("rpage", rpage);
        }
        if (block != null) {
            p.addParam("block", block);
        }
        if (rseat != null) {
            p.addParam("rseat", rseat);
        }
        return p;
    }

    /**
     * Create a {@code /evt} Pingback
     * @param ct param {@code "ct"}
     * @param params extra params
     */
    public static Pingback createEvtPingback(String ct, Map<String, String> params) {
        return newPingback("", "/evt", params, false, SignatureKeys.evtKeys, "evt_pbcldctr").addParam("ct", ct);
    }

    /**
     * Create a {@code /qos} Pingback
     * @param ct param {@code "ct"}
     * @param params extra params
     * @param delayTimeMillis delay applied only if positive
     */
    public static Pingback createQosPingback(String ct, Map<String, String> params, long delayTimeMillis) {
        // The delay is set only when it is above zero. A zero or negative value keeps whatever
        // delay the Pingback already has.
        Pingback p = newPingback("11", "/qos", params, false, SignatureKeys.qosKeys, "qos_pbcldctr").addParam("ct", ct);
        if (delayTimeMillis > 0) {
            p.setDelayTimeMillis(delayTimeMillis);
        }
        return p;
    }

    /**
     * Shared builder. It always makes an instant POST Pingback that uses DefaultParamAppender and
     * the given signature keys and collector name.
     */
    private static Pingback newPingback(String t, String path, Map<String, String> params,
                                        boolean schemaInUrl, String[] signKeys, String clctrName) {
        String url;
        // A path starting with "http" is used as the whole URL. Any other path is appended to
        // PingbackGlobal.getBaseUrl().
        if (path.startsWith("http")) {
            url = path;
        } else {
            url = PingbackGlobal.getBaseUrl() + path;
        }

        // "t" is added after the extra params map.
        return Pingback.instantPingback()
                .initUrl(url)
                .usePostMethod()
                .addParams(params)
                .addParam("t", t)
                .setParameterAppender(DefaultParamAppender.getInstance())
                .setName(clctrName)
                .setSignatureKeys(signKeys)
                .setEnableSchema(schemaInUrl);
    }
}
