/*
 * Maps the group name "iqmall" to ARouter$$Group$$iqmall's class, not to its routes. The four
 * iqmall routes enter a table only when that group's loadInto runs.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$iqmall implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("iqmall", ARouter$$Group$$iqmall.class);
  }
}
