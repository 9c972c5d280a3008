/*
 * Loads the event schema once per instance, from a cache file in app storage or, when that is
 * missing or stale, from a bundled asset, and then asks a remote endpoint for updates. The
 * server's reply code decides whether the in-memory schema is cleared, merged with a diff or
 * replaced. The result is stamped and written back to the cache file for the next load. The static
 * enabled and testMode flags are shared by every instance; while disabled, loadCache and
 * requestSchema do nothing and getSchema returns null.
 */
package org.velreren.android.pingback.internal.schema;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.utils.CrashReporter;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.util.FileUtils2;

public class SchemaLoader {
    private PingbackContext context;
    private boolean loaded = false;
    /**
     * There is one file per p1 value inside the app's files directory, so different p1 values keep
     * separate caches; a null context yields null, which stops loading.
     */
    private static File getCacheFile(Context context, String p1) {
        if (context == null) {
            return null;
        }
        String fileName = "pb_schema_" + p1;

        return new File(context.getFilesDir(), fileName);
    }

    public SchemaLoader(PingbackContext context) {
        this.context = context;
    }

    private static boolean enabled = false;
    private static boolean testMode = false;

    public static void setEnabled(boolean enabled) {
        SchemaLoader.enabled = enabled;
    }

    public static void setTestMode(boolean testMode) {
        SchemaLoader.testMode = testMode;
    }

    private Schema schema = null;

    /**
     * The loaded flag is set before any work, so a second call returns at once even if the first
     * found no cache file or no schema.
     */
    public void loadCache() {
        if (!enabled) {
            return;
        }

        if (loaded) {
            return;
        }
        loaded = true;

        Context appContext = context.getContext();
        String version = context.v();
        String p1 = context.p1();

        File cacheFile = getCacheFile(appContext, p1);
        if (cacheFile == null) {
            return;
        }

        // we load file cache first.
        String json = null;
        if (cacheFile.exists()) {
            PingbackLogger.info("SchemaManager", "Loading cache from file...");
            json = FileUtils2.readFileText(cacheFile);
        }

        // if previous step failed(file does not exist / corrupted file), use asset file.
        boolean fromAsset = false;
        // A cached schema that fails needsRefresh is discarded and the asset is used instead; a
        // cache holding {} or an E9999 placeholder parses to null and takes the same path.
        if (!TextUtils.isEmpty(json)) {
            schema = parseSchema(json);
            if (needsRefresh(schema, version)) {
                json = null;
                schema = null;
                fromAsset = true;
            }
        }
        if (TextUtils.isEmpty(json)) {
            PingbackLogger.info("SchemaManager", "Loading cache from assets...");
            json = readAssetSchema(appContext);
            fromAsset = true;
        }

        // if there's a valid json cache, parse it.
        if (!TextUtils.isEmpty(json)) {
            PingbackLogger.info("SchemaManager","Building local cache");
            if (schema == null) {
                schema = parseSchema(json);
            }
        }

        // The pv value sent is the loaded schema's data version, or empty when nothing parsed, in
        // which case pv is left out of the request.
        requestSchema(appContext, p1, version, schema == null ? "" : schema.getVersion(), fromAsset);
    }

    /**
     * A schema is stale when it is missing, was saved under a different non-empty app version, has
     * a format revision other than "2", or has a test flag that differs from the current mode. For
     * example, a cache stamped with bv 1.0 is refreshed once context.v() returns 1.1, and a schema
     * without an ext block always fails the "2" check.
     */
    private static boolean needsRefresh(Schema schema, String version) {
        if (schema == null) {
            return true;
        }
        if (!TextUtils.isEmpty(schema.extVersion) && !schema.extVersion.equals(version)) {
            return true;
        }
        if (!"2".equals(schema.schemaVersion)) {
            return true;
        }
        return schema.testFlag != testMode;
    }

    public Schema getSchema() {
        if (!enabled) {
            return null;
        }

        return schema;
    }

    /**
     * The compressed asset is read only when the plain one yields nothing, and an empty result
     * means neither held content.
     */
    private static String readAssetSchema(Context appContext) {
        // first try the plain JSON schema, then the GZIP one.
        String json = FileUtils2.readAssetText(appContext, "pb_schema.json");
        if (!TextUtils.isEmpty(json)) {
            PingbackLogger.info("SchemaManager", "JSON file located!");
        } else {
            json = FileUtils2.readGzipAsset(appContext, "pb_schema");
            if (!TextUtils.isEmpty(json)) {
                PingbackLogger.info("SchemaManager", "GZIP file located!");
            }
        }
        return json;
    }

    private static Schema parseSchema(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject root = new JSONObject(json);
            return Schema.fromJson(root);
        } catch (JSONException e) {
            PingbackLogger.error("SchemaManager", e);
            return null;
        }
    }

    private void requestSchema(final Context context, final String p1, final String version, final String extVersion, final boolean fromAsset) {
        if (!enabled) {
            return;
        }

        // Without p1 no request is made and a crash report is filed instead.
        if (TextUtils.isEmpty(p1)) {
            PingbackRuntimeException t = new PingbackRuntimeException("Missing p1 parameter!");
            CrashReporter.report("SchemaManager", t);

            return;
        }
        String baseURL = System.getProperty("api.base.url", "https://pingback-schema.example/") + (testMode ? "test/" : "") + "openapi/v2/frontend/listEvent";
        StringBuilder requestURL = new StringBuilder(baseURL);
        // Parameters are appended as given: with p1 abc, version 1.2 and extVersion 5 the query is
        // ?p1=abc&bv=1.2&pv=5, under a test/ path segment when testMode is set.
        requestURL.append("?p1=")
                .append(p1)
                .append("&bv=")
                .append(version);
        if (!TextUtils.isEmpty(extVersion)) {
            requestURL.append("&pv=")
                    .append(extVersion);
        }

        HttpRequest.HttpRequestBuilder<String> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(requestURL.toString());
        builder.setMethod(HttpRequest.Method.GET);
        builder.setCacheEnabled(false);
        builder.setResponseType(String.class);
        builder.setSynchronous();

        builder.build().enqueue(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                long t = System.nanoTime();

                JSONObject root = null;
                try {
                    root = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparsable body ends handling without touching the schema or the cache.
                if (root == null) {
                    return;
                }

                String code = root.optString("code");
                if (code == null) {
                    return;
                }

                boolean needSave = false;
                switch (code) {
                    case "E9999":
                        // ignored
                        PingbackLogger.info("SchemaManager", "Ignored");
                        // Clears the schema and caches a placeholder with no events, so the next
                        // loadCache gets no usable schema from the cache and falls back to the
                        // asset.
                        schema = null;
                        saveToCache(Schema.buildEmpty(code, version, testMode));
                        break;
                    case "E0000":
                        PingbackLogger.info("SchemaManager","Diff data.");
                        Schema diff = parseEvent(root);
                        // A diff can only be applied to an existing schema; with none it is
                        // reported, and because schema stays null nothing is saved.
                        if (schema != null) {
                            schema.mergeFrom(diff);
                        } else {
                            PingbackRuntimeException error = new PingbackRuntimeException("Trying to merge DIFF to a Null sSchema.");
                            CrashReporter.report("SchemaManager", error);
                        }
                        needSave = true;
                        break;
                    case "E0001":
                        PingbackLogger.info("SchemaManager","Full data.");
                        // A full reply replaces the schema; if it carries no events the schema
                        // becomes null and the existing cache file is left as it was.
                        schema = parseEvent(root);
                        needSave = true;
                        break;
                    default:
                        PingbackLogger.info("SchemaManager", "Unknown code: ", code);
                        // For any other code the current schema is saved only when it came from
                        // the asset, which copies it into the cache file for the next start.
                        needSave = fromAsset;
                        break;
                }

                if (PingbackLogger.isDebugEnabled()) {
                    PingbackLogger.info("SchemaManager", "Data parsing cost " + (System.nanoTime() - t) / 1E6f, " ms");
                }

                // Stamping the current app version, test mode and revision "2" before saving is
                // what lets needsRefresh accept this cache on the next start under the same
                // settings.
                if (schema != null && needSave) {
                    schema.extVersion = version;
                    schema.testFlag = testMode;
                    schema.schemaVersion = "2";
                    t = System.nanoTime();
                    saveToCache(schema.toJson());
                    if (PingbackLogger.isDebugEnabled()) {
                        PingbackLogger.info("SchemaManager", "Dump to file cost " + (System.nanoTime() - t) / 1E6f, " ms");
                    }
                }
            }

            private Schema parseEvent(JSONObject root) {
                Schema data = Schema.fromJson(root);
                if (data != null) {
                    data.schemaVersion = "2";
                }
                return data;
            }

            @Override
            public void onError(Exception e) {
                PingbackLogger.error("SchemaManager", e);
            }

            // A null or empty payload, such as a failed toJson result, is stored as {}, which
            // later parses to no schema.
            private void saveToCache(String data) {
                if (TextUtils.isEmpty(data)) {
                    data = "{}";
                }
                File file = getCacheFile(context, p1);
                FileUtils2.writeTextToFile(data, file);
            }
        });
    }
}
