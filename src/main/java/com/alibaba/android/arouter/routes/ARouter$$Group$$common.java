/*
 * Registers the "common" group's only route: key "/common/ACTIVITY_H5" maps to FFH5PageActivity,
 * with no parameter map, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.iqiyi.mall.common.base.FFH5PageActivity;

import java.util.Map;

public class ARouter$$Group$$common implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/common/ACTIVITY_H5", RouteMeta.build(RouteType.ACTIVITY, FFH5PageActivity.class, "/common/activity_h5", "common", null, -1, -2147483648));
  }
}
