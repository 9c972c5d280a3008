package org.velreren.video.router;

import java.util.Map;

/**
 * The app's route table (in the form a route-table generator writes): route rules to activity
 * classes, and registry keys ("biz_id_biz_sub_id") to local routes.
 */
public class GlobalRouterAutoRegister {

    public static void initRouterTable(Map<String, String> activityRoutes) {
        activityRoutes.put("iqiyi://router/welcome", "com.iqiyi.mall.fanfan.ui.activity.WelcomeActivity");
    }

    public static void initMappingTable(Map<String, String> localRoutes) {
    }
}
