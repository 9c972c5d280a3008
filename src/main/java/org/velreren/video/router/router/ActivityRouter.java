/*
 * Resolves a route through RouteCenter and then starts the page. An extend-type QYIntent never
 * reaches RouteCenter. Its "reg_key" JSON becomes a RegistryBean, which goes to the first
 * interceptor in extendBizRouters that accepts it. Any other intent is turned into an Intent and
 * started. Both start methods return false when nothing could be started.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.velreren.video.router.dynamic.DynamicRouteLoader;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.interceptor.RouteInterceptor;
import org.velreren.video.router.registry.RegistryBean;
import org.velreren.video.router.registry.RegistryBeanJson;
import org.velreren.video.router.utils.LogUtils2;

/**
 * Starts the page a route names: a URL ("iqiyi://router/..."), registry JSON or a QYIntent is
 * resolved by RouteCenter into an Intent and started; an extend-biz route goes to the interceptor
 * that claims it.
 */
public class ActivityRouter {

    private static final String TAG = "ActivityRouter";

    private static final ActivityRouter sInstance = new ActivityRouter();

    /**
     * Holds the application context, so that no Activity is retained by this singleton.
     */
    private Context context;
    private final List<RouteInterceptor> extendBizRouters = new ArrayList<>();
    private DynamicRouteLoader dynamicRouter;

    public static ActivityRouter getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void initExtendBizRouters(List<RouteInterceptor> routers) {
        // Replaces the whole interceptor list; their order decides which interceptor claims a
        // route first.
        extendBizRouters.clear();
        extendBizRouters.addAll(routers);
    }

    public List<RouteInterceptor> getExtendBizRouters() {
        return extendBizRouters;
    }

    public void setDynamicRouter(DynamicRouteLoader loader) {
        dynamicRouter = loader;
    }

    public DynamicRouteLoader getDynamicRouter() {
        return dynamicRouter;
    }

    public boolean isDynamicRouterEnable() {
        return dynamicRouter != null;
    }

    /** Starts the page of a route URL or registry JSON; false if nothing answers it. */
    public boolean start(Context context, String route) {
        // RouteCenter builds the QYIntent from the route string; if it gives null, the overload
        // below returns false.
        return start(context, RouteCenter.getInstance().routeIntent(context, route));
    }

    public boolean start(Context context, QYIntent qyIntent) {
        if (context == null || qyIntent == null) {
            return false;
        }
        // Extend-biz routes never reach RouteCenter.queryIntent; they succeed only when an
        // interceptor claims them.
        if (qyIntent.getType() == QYIntent.TYPE_EXTEND) {
            Bundle extras = qyIntent.getExtras();
            // With no extras or no "reg_key" entry, null JSON is handed to
            // RegistryBeanJson.fromJson.
            String json = extras == null ? null : extras.getString("reg_key");
            RegistryBean bean = RegistryBeanJson.fromJson(json);
            // Only the first interceptor whose shouldIntercept accepts the bean runs; the rest are
            // not asked.
            for (RouteInterceptor router : extendBizRouters) {
                if (router.shouldIntercept(bean)) {
                    router.intercept(context, bean, qyIntent.getUrl(), extras);
                    return true;
                }
            }
            return false;
        }
        Intent intent = RouteCenter.getInstance().queryIntent(context, qyIntent);
        if (intent == null) {
            LogUtils2.e(TAG, "no page for route " + qyIntent.getUrl());
            return false;
        }
        if (qyIntent.getFlags() != 0) {
            intent.addFlags(qyIntent.getFlags());
        }
        // startActivityForResult needs an Activity. A for-result request from a non-Activity
        // context falls through to a plain start, so no result comes back.
        if (qyIntent.isStartForResult() && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, qyIntent.getRequestCode());
        } else {
            // Starting an activity from a non-Activity context such as the application context
            // requires FLAG_ACTIVITY_NEW_TASK on Android.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }
}
