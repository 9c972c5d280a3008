package org.velreren.video.router.interceptor;

import android.content.Context;
import android.os.Bundle;

import org.velreren.video.router.registry.RegistryBean;

/**
 * 扩展业务路由，业务方实现该接口
 */
public interface RouteInterceptor {

    /**
     * 是否支持路由，处理业务使用
     *
     * @return 是否支持路由，处理业务使用
     */
    boolean shouldIntercept(RegistryBean bean);

    /**
     * 拦截回掉接口
     */
    void intercept(Context context, RegistryBean bean, String route, Bundle bundle);
}
