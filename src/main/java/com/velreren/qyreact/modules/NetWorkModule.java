/*
 * Bridges JavaScript network calls to RequestHelper and to a batch reporting facade. get and post
 * convert the incoming map to a JSONObject, read url and the optional params object, and hand
 * both, along with the full object, the promise and the HTTP method, to RequestHelper, which
 * settles the promise. getConstants publishes the cache-mode names and the bundle folder of the
 * business id tied to this React context.
 */
package com.velreren.qyreact.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.velreren.qyreact.bridge.facade.BridgeEventFacade;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.utils.BundleManager;
import com.velreren.qyreact.utils.ReactJsonConverter;
import com.velreren.qyreact.utils.RnLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.Request;

@ReactModule(name = NetWorkModule.CLASS_NAME)
public class NetWorkModule extends ReactContextBaseJavaModule {

    public static final String CLASS_NAME = "QYRNNetWorkModule";

    /**
     * Keys under which getConstants publishes the cache-mode strings netOnly, cacheOnly and
     * cacheAndNet.
     */
    private static final String NET_ONLY = "NET_ONLY";
    private static final String CACHE_ONLY = "CACHE_ONLY";
    private static final String CACHE_NET = "CACHE_NET";

    public NetWorkModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return CLASS_NAME;
    }

    /**
     * Looks up the business id registered for this React context and asks BundleManager for that
     * business's directory; both calls take getCurrentActivity(), which is null when no Activity
     * is attached.
     */
    private String getBizPath() {
        ReactApplicationContext context = getReactApplicationContext();
        String bizID = ReactHostManager.findBizIdByContext(context);
        return BundleManager.getInstance(getCurrentActivity()).getBizDir(getCurrentActivity(), bizID);
    }

    @ReactMethod
    public void bizSendData(ReadableArray datas, Promise promise) {
        List<HashMap<String, Object>> list = new ArrayList<>();
        // Every element is read as a map and converted to a HashMap, the whole list is reported in
        // one batch, and the promise then resolves with an empty string.
        for (int i = 0; i < datas.size(); ++i) {
            list.add(ReactJsonConverter.toHashMap(datas.getMap(i)));
        }
        BridgeEventFacade.reportBatch(list);
        promise.resolve("");
    }

    @ReactMethod
    public void get(ReadableMap params, Promise promise) {
        try {
            // A missing "url" throws JSONException, which is logged and rejects the promise. "params" is null
            // when absent or not an object. The full object is passed along as well.
            JSONObject object = ReactJsonConverter.toJsonObject(params);
            RequestHelper.request(object.getString("url"), object.optJSONObject("params"), object, promise, Request.Method.GET);
        } catch (JSONException e) {
            RnLogger.error("NetWorkModule get fail", e);
            promise.reject(e);
        }
    }

    @ReactMethod
    public void post(ReadableMap params, Promise promise) {
        try {
            // Same conversion and error handling as get, with POST as the method.
            JSONObject object = ReactJsonConverter.toJsonObject(params);
            RequestHelper.request(object.getString("url"), object.optJSONObject("params"), object, promise, Request.Method.POST);
        } catch (JSONException e) {
            RnLogger.error("NetWorkModule post fail", e);
            promise.reject(e);
        }
    }

    @ReactMethod
    @Deprecated
    public void cancel(String tag, Promise promise) {
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = MapBuilder.newHashMap();
        map.put(NET_ONLY, "netOnly");
        map.put(CACHE_ONLY, "cacheOnly");
        map.put(CACHE_NET, "cacheAndNet");
        // BUNDLE_FOLDER is computed when the constants are read, so it reflects the Activity and
        // business id present at that moment.
        map.put("BUNDLE_FOLDER", getBizPath());
        return map;
    }
}
