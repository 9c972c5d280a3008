package org.velreren.video.router.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.router.interceptor.RouteInterceptor;
import org.velreren.video.router.dynamic.DynamicConfig;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.registry.RegistryBean;
import org.velreren.video.router.registry.RegistryBeanJson;
import org.velreren.video.router.utils.ExceptionReporter;
import org.velreren.video.router.utils.IntentUtils;
import org.velreren.video.router.utils.LogUtils2;
import org.velreren.video.router.utils.ParseUtils;
import org.velreren.video.router.utils.RuleParser;
import org.velreren.video.router.view.TransitionActivity;
import androidx.collection.LruCache;

/**
 * Process-wide singleton; every lookup table lives in this one instance, so callers must go
 * through getInstance.
 */
public class RouteCenter {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static RouteCenter instance;
    private Map<String, String> localRoutes = new ConcurrentHashMap<>();
    /**
     * Route pattern key mapped to an activity class name; findMatchedRoute matches keys by host
     * and path segments.
     */
    private Map<String, String> activityRoutes = new ConcurrentHashMap<>();
    /**
     * Cloud configs keyed by exact scheme URL, read by queryIntentFromCloud; updateCloudConfigs
     * clears and refills this map together with cloudRegistryConfigs.
     */
    private Map<String, DynamicConfig> cloudSchemeConfigs = new ConcurrentHashMap<>(1);
    private Map<String, DynamicConfig> cloudRegistryConfigs = new ConcurrentHashMap<>(1);
    /**
     * Holds at most 20 classes loaded by name, so repeated cloud routes skip Class.forName.
     */
    private LruCache<String, Class<?>> activityClassCache = new LruCache<>(20);
    /**
     * Component configs keyed by scheme; initComponentConfigs adds to these maps without clearing
     * them.
     */
    private Map<String, DynamicConfig> componentSchemeConfigs = new ConcurrentHashMap<>(1);
    private Map<String, DynamicConfig> componentRegistryConfigs = new ConcurrentHashMap<>(1);
    /**
     * Gates both initComponentConfigs and the component lookups; if it is still false when
     * initComponentConfigs runs, that list is dropped.
     */
    private boolean componentEnabled = false;

    private RouteCenter() {
    }

    public static RouteCenter getInstance() {
        if (instance == null) {
            synchronized (RouteCenter.class) {
                if (instance == null) {
                    instance = new RouteCenter();
                }
            }
        }
        return instance;
    }

    public void setComponentEnabled(boolean componentEnabled) {
        this.componentEnabled = componentEnabled;
    }

    public Map<String, String> getActivityRoutes() {
        return activityRoutes;
    }

    public Map<String, String> getLocalRoutes() {
        return localRoutes;
    }

    /**
     * Returns null for an empty URL or an unresolved registry; otherwise returns a QYIntent for
     * queryIntent. A registry hit is merged with the caller's QYIntent so its extras carry over.
     */
    QYIntent transformQYIntent(Context context, QYIntent qyIntent) {
        String intentUrl = qyIntent.getUrl();

        if (TextUtils.isEmpty(intentUrl)) {
            LogUtils2.e("ActivityRouter_RouteCenter", "transformQYIntent # Invalid empty QYIntent url !");
            return null;
        }

        // Already an internal route, so queryIntent resolves it directly.
        if (intentUrl.startsWith("iqiyi://router/")) {
            return qyIntent;
        }

        // The string is parsed here only to validate it, and getQYIntentFromRegistry parses it
        // again.
        if (isValidRegistryJson(intentUrl)) {
            QYIntent intent = getQYIntentFromRegistry(context, intentUrl);
            if (null != intent) {
                return intent.merge(qyIntent);
            }
            return null;
        }

        // The registry JSON travels in the pluginParams query parameter; if that parameter is
        // empty, control falls through to the plain QYIntent below.
        if (intentUrl.startsWith("iqiyi://mobile/register_business/qyclient")) {
            String pluginParams = RuleParser.getParam(intentUrl, "pluginParams");
            if (!TextUtils.isEmpty(pluginParams)) {
                QYIntent intent = getQYIntentFromRegistry(context, pluginParams);
                if (null != intent) {
                    return intent.merge(qyIntent);
                }
                return null;
            }
        }

        // Any other URL, such as a web link or an action name, becomes a plain QYIntent that
        // queryIntent tries against routes and system handlers.
        return new QYIntent(intentUrl);

    }

    /**
     * Synchronized so two updates cannot interleave their clear and refill. When the dynamic
     * router is disabled, the previous configs stay as they were.
     */
    public synchronized void updateCloudConfigs(Context context, List<DynamicConfig> configs) {
        if (!ActivityRouter.getInstance().isDynamicRouterEnable()) {
            return;
        }
        // Between these clears and the refill, readers find no cloud config and fall through to
        // the later sources.
        cloudSchemeConfigs.clear();
        cloudRegistryConfigs.clear();
        parseConfigs(configs, cloudSchemeConfigs, cloudRegistryConfigs);
    }

    /**
     * Matches the QYIntent URL exactly against cloud schemes. The reg_key extra holds the registry
     * JSON attached by getQYIntentFromCloud and is handed to IntentUtils.applyConfig.
     */
    private Intent queryIntentFromCloud(Context context, QYIntent qyIntent) {
        DynamicConfig config = cloudSchemeConfigs.get(qyIntent.getUrl());
        RegistryBean registryBean = RegistryBeanJson.fromJson(qyIntent.getExtras().getString("reg_key"));
        if (config == null) {
            LogUtils2.e("ActivityRouter_RouteCenter",
                    "queryIntentFromCloud, dynamic config not found !" + qyIntent.getUrl());
            return null;
        }
        try {
            // An unknown class name throws and is caught below, where it is logged and reported;
            // null is then returned so queryIntent moves on to the next source.
            Class<?> activityClass = activityClassCache.get(config.activity);
            if (activityClass == null) {
                activityClass = Class.forName(config.activity);
                activityClassCache.put(config.activity, activityClass);
            }

            Intent intent = new Intent(context, activityClass);
            IntentUtils.applyConfig(registryBean, config, intent);
            LogUtils2.d("ActivityRouter_RouteCenter",
                    "queryIntentFromCloud, find Activity=" + config.activity
                            + ", Intent=" + intent.getExtras());
            return intent;
        } catch (Exception e) {
            LogUtils2.e("ActivityRouter_RouteCenter", "queryIntentFromCloud, error=" + e);
            ExceptionReporter.report(e, "queryIntentFromCloud failed");
        }
        return null;
    }

    public void initComponentConfigs(List<DynamicConfig> list) {
        if(!componentEnabled) {
            return;
        }
        parseConfigs(list, componentSchemeConfigs, componentRegistryConfigs);
    }

    /**
     * Indexes each config under its scheme and under every registry key, with later duplicates
     * overwriting earlier ones. For example, biz_id "10" with biz_sub_id "3" gives the key "10_3".
     * A null list does nothing.
     */
    private static void parseConfigs(List<DynamicConfig> list,
                                     Map<String, DynamicConfig> schemeConfigs,
                                     Map<String, DynamicConfig> registryConfigs) {
        if (list == null) {
            return;
        }
        for (DynamicConfig data : list) {
            if (data == null) {
                continue;
            }
            if (!TextUtils.isEmpty(data.scheme)) {
                schemeConfigs.put(data.scheme, data);
                LogUtils2.d("ActivityRouter_RouteCenter", "init, scheme=" + data.scheme);
            }
            List<DynamicConfig. Registry> registryList = data.registry;
            if (registryList == null) {
                continue;
            }
            for (DynamicConfig. Registry registry : registryList) {
                // Both ids are required, or the key would be malformed, such as "10_".
                if (TextUtils.isEmpty(registry.biz_id) || TextUtils.isEmpty(registry.biz_sub_id)) {
                    continue;
                }
                String registryKey = registry.biz_id + "_" + registry.biz_sub_id;
                registryConfigs.put(registryKey, data);
                LogUtils2.d("ActivityRouter_RouteCenter", "init, registry=" + registryKey);
            }
        }
    }

    private QYIntent getQYIntentFromLocal(String regKey, String regJson) {
        if (localRoutes.containsKey(regKey)) {
            String localScheme = "iqiyi://router/" + localRoutes.get(regKey);
            QYIntent qyIntent = new QYIntent(localScheme);
            qyIntent.withParams("reg_key", regJson);
            LogUtils2.d("ActivityRouter_RouteCenter", "getQYIntentFromLocal, find local scheme = " + localScheme);
            RegistryBean registryBean = RegistryBeanJson.fromJson(regJson);
            if (registryBean != null) {
                if (registryBean.bizExtendParamsMap.containsKey("startForResult")) {
                    qyIntent.setStartForResult(TextUtils.equals(registryBean.bizExtendParamsMap.get("startForResult"), "1"));
                }
                if (registryBean.bizExtendParamsMap.containsKey("requestCode")) {
                    qyIntent.setRequestCode(ParseUtils.parseInt(registryBean.bizExtendParamsMap.get("requestCode")));
                }
            }
            return qyIntent;
        }
        return null;
    }

    /**
     * 检查数据完整性
     */
    private boolean isValidRegistry(JSONObject json) {
        // optString returns an empty string for missing keys, so a missing biz_id, biz_params or
        // biz_sub_id all yield false.
        if (json != null) {
            String bizId = json.optString("biz_id");
            JSONObject bizParams = json.optJSONObject("biz_params");
            if (null != bizParams) {
                String bizSubId = bizParams.optString("biz_sub_id");
                return !TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(bizSubId);
            }
        }
        return false;
    }

    /**
     * 根据注册json构建QYIntent
     */
    private QYIntent getQYIntentFromRegistry(Context context, String json) {
        // Sources are tried in a fixed order and the first hit wins: cloud, local mapping,
        // extension interceptors, then component configs.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!isValidRegistry(jsonObject)) {
                return null;
            }

            String bizId = jsonObject.optString("biz_id");
            // isValidRegistry has already checked that biz_params exists, so optJSONObject cannot
            // be null here.
            String bizSubId = jsonObject.optJSONObject("biz_params").optString("biz_sub_id");
            String bizPlugin = jsonObject.optString("biz_plugin");
            String regKey = bizId + "_" + bizSubId;

            LogUtils2.d("ActivityRouter_RouteCenter", "getQYIntent, registry=" + regKey);

            QYIntent qyIntent = null;

            if (ActivityRouter.getInstance().isDynamicRouterEnable()) {
                qyIntent = getQYIntentFromCloud(regKey, json);
                if (null != qyIntent) {
                    return qyIntent;
                }
            }

            qyIntent = getQYIntentFromLocal(regKey, json);
            if (null != qyIntent) {
                return qyIntent;
            }

            qyIntent = getQYIntentFromExtend(bizPlugin, json);
            if (null != qyIntent) {
                return qyIntent;
            }

            if (componentEnabled) {
                qyIntent = getQYIntentFromComponent(regKey, json);
                if (null != qyIntent) {
                    return qyIntent;
                }
            }

            // When nothing matched and the dynamic router is on, the transition page receives the
            // key and JSON, yet this method still returns null.
            if (ActivityRouter.getInstance().isDynamicRouterEnable()) {
                startTransitionActivity(context, regKey, json);
            }

        } catch (JSONException e) {
            // Malformed JSON is logged and yields null.
            LogUtils2.e("ActivityRouter_RouteCenter", "getQYIntent, error=" + e);
        }

        return null;
    }

    private QYIntent getQYIntentFromExtend(String bizPlugin, String json) {
        RegistryBean registryBean = RegistryBeanJson.fromJson(json);
        for (RouteInterceptor router : ActivityRouter.getInstance().getExtendBizRouters()) {
            if (router.shouldIntercept(registryBean)) {
                String localScheme = "iqiyi://router/extend_biz/" + bizPlugin;
                QYIntent qyIntent = new QYIntent(localScheme);
                // TYPE_EXTEND makes queryIntent return null for this intent.
                qyIntent.setType(QYIntent.TYPE_EXTEND);
                qyIntent.withParams("reg_key", json);
                LogUtils2.d("ActivityRouter_RouteCenter", "getQYIntentFromExtend, find extend biz scheme=" + localScheme);
                return qyIntent;
            }
        }
        return null;
    }

    /**
     * Runs the dynamic-router init and ConfigLoader.load before every transform, so lookups see
     * the loaded configs.
     */
    public QYIntent routeIntent(Context context, String scheme) {
        RouterInitializer.initDynamicRouter();
        ConfigLoader.load();

        QYIntent qyIntent = new QYIntent(scheme);
        return transformQYIntent(context, qyIntent);
    }

    /**
     * 启动过度页面
     */
    private void startTransitionActivity(Context context, String regKey, String json) {
        Intent intent = new Intent(context, TransitionActivity.class);
        // NEW_TASK lets the page start from a non-Activity context, which Android otherwise
        // rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAM_REGISTRY_ID", regKey);
        intent.putExtra("PARAM_REGISTRY_JSON", json);
        context.startActivity(intent);
    }

    /**
     * Returns null when nothing resolves. Cloud and component configs are consulted before the
     * static route table, so they can override a static route for the same URL.
     */
    public Intent queryIntent(Context context, QYIntent qyIntent) {
        if (null == qyIntent || 1 == qyIntent.getType()) {
            return null;
        }

        if (ActivityRouter.getInstance().isDynamicRouterEnable()) {
            Intent intentFromCloud = queryIntentFromCloud(context, qyIntent);
            if (intentFromCloud != null) {
                return intentFromCloud;
            }
        }

        if (componentEnabled) {
            Intent intentFromComponent = queryIntentFromComponent(context, qyIntent);
            if (intentFromComponent != null) {
                return intentFromComponent;
            }
        }

        // Falls back to the static table filled by RouterInitializer.loadRoutes.
        String matchedKey = findMatchedRoute(qyIntent);
        if (!TextUtils.isEmpty(matchedKey)) {
            Object value = activityRoutes.get(matchedKey);
            Intent intent;
            if (value instanceof String) {
                intent = new Intent();
                intent.setClassName(context, (String) value);
            } else {
                intent = new Intent(context, (Class<?>) value);
            }
            // Copies the route, the URL, the QYIntent extras and the data onto the Intent, in that
            // order.
            IntentUtils.applyRoute(matchedKey, qyIntent.getUrl(), intent);
            IntentUtils.applyUrl(qyIntent.getUrl(), intent);
            IntentUtils.applyExtras(qyIntent.getExtras(), intent);
            IntentUtils.applyData(qyIntent.getData(), intent);
            return intent;
        }

        // The URL is tried as an intent action name and is returned only if some activity can
        // handle it.
        Intent systemIntent = new Intent(qyIntent.getUrl());
        if (systemIntent.resolveActivity(context.getPackageManager()) != null) {
            LogUtils2.d("ActivityRouter_RouteCenter",
                    "queryIntent found system intent for action ! " + qyIntent.getUrl());
            return systemIntent;
        }

        // Data resolution is tried first within this app's package, then against any installed
        // app.
        systemIntent = queryIntentForData(context, qyIntent, context.getPackageName());
        if (null != systemIntent) {
            return systemIntent;
        }
        systemIntent = queryIntentForData(context, qyIntent, null);
        if (null != systemIntent) {
            return systemIntent;
        }

        return null;
    }

    /**
     * Same lookup as getQYIntentFromCloud, but against component registry configs; the containsKey
     * check is needed because ConcurrentHashMap cannot hold null values.
     */
    public QYIntent getQYIntentFromComponent(String regKey, String json) {
        if (!componentRegistryConfigs.containsKey(regKey)) {
            return null;
        }
        DynamicConfig config = componentRegistryConfigs.get(regKey);
        if (config == null) {
            return null;
        }
        QYIntent qyIntent = new QYIntent(config.scheme);
        qyIntent.withParams("reg_key", json);
        LogUtils2.d("ActivityRouter_RouteCenter",
                "getQYIntentFromComponent, find component scheme=" + config.scheme);
        return qyIntent;
    }

    /**
     * Sets the component by class name without loading the class, so unlike the cloud path no
     * reflection happens here.
     */
    private Intent queryIntentFromComponent(Context context, QYIntent qyIntent) {
        DynamicConfig config = componentSchemeConfigs.get(qyIntent.getUrl());
        RegistryBean registryBean = RegistryBeanJson.fromJson(qyIntent.getExtras().getString("reg_key"));
        if (config == null) {
            LogUtils2.e("ActivityRouter_RouteCenter",
                    "queryIntentFromComponent, dynamic config not found !" + qyIntent.getUrl());
            return null;
        }
        try {
            Intent intent = new Intent();
            intent.setClassName(context, config.activity);
            IntentUtils.applyConfig(registryBean, config, intent);
            LogUtils2.d("ActivityRouter_RouteCenter",
                    "queryIntentFromComponent, find Activity=" + config.activity
                            + ", Intent=" + intent.getExtras());
            return intent;
        } catch (Exception e) {
            LogUtils2.e("ActivityRouter_RouteCenter", "queryIntentFromComponent, error=" + e);
            ExceptionReporter.report(e, "queryIntentFromComponent failed");
        }
        return null;
    }

    /**
     * Resolves the URL as data through the PackageManager; a non-empty pkg restricts matching to
     * this app's own package.
     */
    private Intent queryIntentForData(Context context, QYIntent qyIntent, String pkg) {
        Intent systemIntent = new Intent();
        systemIntent.setData(Uri.parse(qyIntent.getUrl()));
        if (!TextUtils.isEmpty(pkg)) {
            systemIntent.setPackage(context.getPackageName());
        }
        if (systemIntent.resolveActivity(context.getPackageManager()) != null) {
            LogUtils2.d("ActivityRouter_RouteCenter",
                    "queryIntent found system intent for data ! " + qyIntent.getUrl());
            return systemIntent;
        }
        return null;
    }

    /**
     * Returns the first key in map iteration order whose host equals the intent's host and whose
     * path has the same segment count, with every segment equal except those starting with ":".
     * For example, a route path [user, :id] matches [user, 42] but not [user, 42, edit]. With
     * overlapping patterns, ConcurrentHashMap's unspecified order decides the winner.
     */
    private String findMatchedRoute(QYIntent qyIntent) {
        String targetKey = null;
        List<String> qyIntentPath = qyIntent.getPath();

        Iterator<String> iterator = activityRoutes.keySet().iterator();
        while (iterator.hasNext()) {
            targetKey = iterator.next();
            List<String> routePath = RuleParser.getPath(targetKey);
            String routeHost = RuleParser.getHost(targetKey);

            if (TextUtils.equals(routeHost, qyIntent.getHost()) && qyIntentPath.size() == routePath.size()) {
                boolean findFailed = false;
                for (int i = 0; i < routePath.size(); i++) {
                    // 以":"开头的路径段为参数占位，匹配任意值
                    if (routePath.get(i).startsWith(":")) {
                        continue;
                    } else if (!TextUtils.equals(routePath.get(i), qyIntentPath.get(i))) {
                        findFailed = true;
                        break;
                    }
                }
                if (!findFailed) {
                    LogUtils2.d("ActivityRouter_RouteCenter", "findMatchedRoute success=" + targetKey);
                    return targetKey;
                }
            }
        }

        LogUtils2.d("ActivityRouter_RouteCenter", "findMatchedRoute failed !");
        return null;
    }

    /**
     * Wraps the registry JSON in a QYIntent carrying the cloud config's scheme, which
     * queryIntentFromCloud later matches exactly.
     */
    public QYIntent getQYIntentFromCloud(String regKey, String json) {
        if (!cloudRegistryConfigs.containsKey(regKey)) {
            return null;
        }
        DynamicConfig config = cloudRegistryConfigs.get(regKey);
        if (config == null) {
            return null;
        }
        QYIntent qyIntent = new QYIntent(config.scheme);
        qyIntent.withParams("reg_key", json);
        LogUtils2.d("ActivityRouter_RouteCenter",
                "getQYIntentFromCloud, find cloud scheme=" + config.scheme);
        return qyIntent;
    }

    /**
     * A plain URL is not JSON, so it throws here, gets logged and counts as invalid.
     */
    private boolean isValidRegistryJson(String json) {
        boolean isValidJson = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            isValidJson = isValidRegistry(jsonObject);
        } catch (JSONException e) {
            LogUtils2.e("ActivityRouter_RouteCenter", "error=" + e);
        }
        return isValidJson;
    }
}
