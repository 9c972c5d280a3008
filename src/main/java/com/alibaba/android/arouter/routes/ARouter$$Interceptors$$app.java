/*
 * Registers TransitionInterceptor's class under integer key 7, which is its interceptor priority.
 * It stores the class rather than an instance, so loading constructs nothing.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.iqiyi.mall.fanfan.router.interceptor.TransitionInterceptor;

import java.util.Map;

public class ARouter$$Interceptors$$app implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(7, TransitionInterceptor.class);
  }
}
