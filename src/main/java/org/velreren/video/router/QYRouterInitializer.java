/*
 * Applies a Builder's settings to the router's shared singletons and utilities, then optionally
 * builds the route table. init() first installs debug mode, logger, exception callback and thread
 * pool, then initializes ActivityRouter with the context, adds extension routers and a dynamic
 * loader, and sets the statistics switch on RouteCenter. When RouterConfig2.enabled is set, routes
 * are loaded on a background thread and copied into GlobalRouterAutoRegister from the ready
 * callback; otherwise they are copied at once on the calling thread.
 */
package org.velreren.video.router;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.List;

import org.velreren.video.router.dynamic.DynamicRouteLoader;
import org.velreren.video.router.interceptor.RouteInterceptor;
import org.velreren.video.router.router.ActivityRouter;
import org.velreren.video.router.router.RouteCenter;
import org.velreren.video.router.router.RouterConfig2;
import org.velreren.video.router.router.RouterInitializer;
import org.velreren.video.router.router.RouterTableCallback;
import org.velreren.video.router.utils.ExceptionReporter;
import org.velreren.video.router.utils.LogUtils2;
import org.velreren.video.router.utils.ThreadUtils;

@Keep
@SuppressWarnings({"unused", "WeakerAccess"})
public class QYRouterInitializer {

    // Holds every setting; init() only reads it and never changes it.
    private Builder mBuilder;

    public QYRouterInitializer(Builder builder) {
        mBuilder = builder;
    }

    /**
     * 初始化QYRouter
     */
    public void init() {
        // Logging and error-reporting settings are applied before ActivityRouter is initialized,
        // so they are in place before any router work begins.
        LogUtils2.setDebugEnabled(mBuilder.debugEnabled);
        if (mBuilder.logger != null) {
            LogUtils2.setLogger(mBuilder.logger);
        }
        if (mBuilder.interceptorCallback != null) {
            ExceptionReporter.setCallback(mBuilder.interceptorCallback);
        }
        if (mBuilder.threadPool != null) {
            ThreadUtils.setThreadPool(mBuilder.threadPool);
        }
        ActivityRouter.getInstance().init(mBuilder.context);

        if (mBuilder.extendRouters != null) {
            ActivityRouter.getInstance().initExtendBizRouters(mBuilder.extendRouters);
        }
        // The dynamic loader is handed over only when dynamicRouterEnabled is true; otherwise
        // ActivityRouter's dynamic router is left untouched here.
        if (mBuilder.dynamicRouterEnabled) {
            ActivityRouter.getInstance().setDynamicRouter(mBuilder.dynamicRouter);
        }

        RouteCenter.getInstance().setComponentEnabled(mBuilder.statisticsEnabled);
        if (mBuilder.initRouterTable) {
            if (RouterConfig2.enabled) {
                // The callback is stored before the background task is submitted, so it is already
                // set when loadRoutes runs; initRouterTable then runs on whichever thread calls
                // onRouterTableReady.
                RouterConfig2.routerTableCallback = new RouterTableCallback() {
                    @Override
                    public void onRouterTableReady() {
                        QYRouterInitializer.this.initRouterTable();
                    }
                };
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        RouterInitializer.loadRoutes();
                    }
                }, "initRouter");
            } else {
                // Without RouterConfig2.enabled the tables are copied synchronously, on the thread
                // that called init().
                initRouterTable();
            }
        }
    }

    /**
     * 初始化路由表
     */
    private void initRouterTable() {
        // Copies RouteCenter's activity routes and local routes into GlobalRouterAutoRegister; it
        // runs either on the init() thread or from the ready callback, depending on
        // RouterConfig2.enabled.
        GlobalRouterAutoRegister.initRouterTable(RouteCenter.getInstance().getActivityRoutes());
        GlobalRouterAutoRegister.initMappingTable(RouteCenter.getInstance().getLocalRoutes());
    }

    // Plain holder for init() settings; fields left at their defaults (false or null) turn off the
    // matching optional step in init().
    @SuppressWarnings("unused")
    public static class Builder {
        private Context context;
        private boolean statisticsEnabled;
        private boolean dynamicRouterEnabled;
        private boolean debugEnabled;
        /**
         * When false, init() skips route table loading in both branches.
         */
        private boolean initRouterTable;
        private LogUtils2.Logger logger;
        private DynamicRouteLoader dynamicRouter;
        private List<RouteInterceptor> extendRouters;
        private ThreadUtils.IThreadPool threadPool;
        private ExceptionReporter.Callback interceptorCallback;
    }
}
