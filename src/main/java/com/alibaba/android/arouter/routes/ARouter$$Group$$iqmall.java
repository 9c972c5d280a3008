/*
 * Registers four activity routes for the "iqmall" group into the caller's atlas. Each is keyed by
 * its upper-case path, and the lower-cased path is stored inside the RouteMeta.
 * ARouter$$Root$$iqmall points the "iqmall" group name at this class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.iqiyi.iqmall.activity.IQMallMainActivity;
import com.iqiyi.iqmall.activity.ProductDetailActivity;
import com.iqiyi.iqmall.fanfan.ImageBrowseActivity;
import com.iqiyi.iqmall.reactnative.MallReactNativeActivity;

import java.util.Map;

public class ARouter$$Group$$iqmall implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/iqmall/ACTIVITY_IMAGE_BROWSE", RouteMeta.build(RouteType.ACTIVITY, ImageBrowseActivity.class, "/iqmall/activity_image_browse", "iqmall", null, -1, -2147483648));
    // These keys repeat the group name in their second segment, as in
    // "/iqmall/IQMALL_MAIN_ACTIVITY". Only the first segment corresponds to the "iqmall" group
    // argument passed to build.
    atlas.put("/iqmall/IQMALL_MAIN_ACTIVITY", RouteMeta.build(RouteType.ACTIVITY, IQMallMainActivity.class, "/iqmall/iqmall_main_activity", "iqmall", null, -1, -2147483648));
    atlas.put("/iqmall/IQMALL_PRODUCT_DETAIL_ACTIVITY", RouteMeta.build(RouteType.ACTIVITY, ProductDetailActivity.class, "/iqmall/iqmall_product_detail_activity", "iqmall", null, -1, -2147483648));
    atlas.put("/iqmall/IQMALL_REACT_NATIVE_ACTIVITY", RouteMeta.build(RouteType.ACTIVITY, MallReactNativeActivity.class, "/iqmall/iqmall_react_native_activity", "iqmall", null, -1, -2147483648));
  }
}
