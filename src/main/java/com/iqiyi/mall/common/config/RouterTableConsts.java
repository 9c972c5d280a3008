/*
 * Route path constants, each a module prefix plus a page name, so ACTIVITY_MAIN is
 * "/app/ACTIVITY_MAIN". With ARouter, which RouterConfig initialises, the first path segment is
 * the route group, and the three groups here, app, common and iqmall, match the Root$$app,
 * Root$$common and Root$$iqmall tables listed there. The concatenations are constant expressions,
 * so each value is fixed at compile time and inlined into callers.
 */
package com.iqiyi.mall.common.config;

public class RouterTableConsts {
    //module_name
    public final static String MODULE_NAME="/app/";
    /**
     * Prefixes carry both slashes, so appending a page name gives a full path with no extra
     * separator; dropping either slash breaks every path built from them.
     */
    public final static String COMMON_MODULE_NAME="/common/";
    public final static String IQMALL_MODULE_NAME="/iqmall/";
    //首页
    public final static String ACTIVITY_MAIN=MODULE_NAME+"ACTIVITY_MAIN";
    /**
     * Only this route is in the common group; the rest of this block is in app.
     */
    public final static String ACTIVITY_H5=COMMON_MODULE_NAME+"ACTIVITY_H5";
    public final static String ACTIVITY_FLUTTER=MODULE_NAME+"ACTIVITY_FLUTTER";
    public final static String ACTIVITY_HALF_SCREEN_FLUTTER=MODULE_NAME+"ACTIVITY_HALF_SCREEN_FLUTTER";

    /**
     * Routes in this block use the iqmall group, e.g. "/iqmall/IQMALL_MAIN_ACTIVITY".
     */
    public final static String IQMALL_MAIN_ACTIVITY=IQMALL_MODULE_NAME+"IQMALL_MAIN_ACTIVITY";
    public final static String IQMALL_PRODUCT_DETAIL_ACTIVITY=IQMALL_MODULE_NAME+"IQMALL_PRODUCT_DETAIL_ACTIVITY";
    /**
     * The path part is "ACTIVITY_IMAGE_BROWSE", without the IQMALL_ prefix of the constant name,
     * so the full value is "/iqmall/ACTIVITY_IMAGE_BROWSE".
     */
    public final static String IQMALL_ACTIVITY_IMAGE_BROWSE=IQMALL_MODULE_NAME+"ACTIVITY_IMAGE_BROWSE";
    public final static String IQMALL_REACT_NATIVE_ACTIVITY=IQMALL_MODULE_NAME+"IQMALL_REACT_NATIVE_ACTIVITY";

    //个人中心
    public final static String ACTIVITY_USER_INFO=MODULE_NAME+"ACTIVITY_USER_INFO";
    //认证
    public final static String ACTIVITY_AUTH_EXPLAIN=MODULE_NAME+"ACTIVITY_AUTH_EXPLAIN";
    /**
     * From here to the end every route builds on MODULE_NAME, so all are in the app group, e.g.
     * "/app/ACTIVITY_AUTH_FILL_IN".
     */
    public final static String ACTIVITY_AUTH_FILL_IN=MODULE_NAME+"ACTIVITY_AUTH_FILL_IN";
    public final static String ACTIVITY_AUTH_RESULT=MODULE_NAME+"ACTIVITY_AUTH_RESULT";
    /**
     * Path strings are matched exactly as written, so changing a value here requires the target
     * page's registered path to change with it.
     */
    public final static String ACTIVITY_DESIGER_AUTH_EXPLAIN=MODULE_NAME+"ACTIVITY_DESIGER_AUTH_EXPLAIN";
    public final static String ACTIVITY_DESIGNER_AUTH_FILL_IN=MODULE_NAME+"ACTIVITY_DESIGNER_AUTH_FILL_IN";
    public final static String ACTIVITY_DESIGNER_AUTH_RESULT=MODULE_NAME+"ACTIVITY_DESIGNER_AUTH_RESULT";
    //隐私
    public final static String ACTIVITY_PRIVACY=MODULE_NAME+"ACTIVITY_PRIVACY";
    public final static String ACTIVITY_PRIVACY_SETTING=MODULE_NAME+"ACTIVITY_PRIVACY_SETTING";
    //用户协议
    public final static String ACTIVITY_USER_AGREEMENT=MODULE_NAME+"ACTIVITY_USER_AGREEMENT";

    public final static String ACTIVITY_SEARCH=MODULE_NAME+"ACTIVITY_SEARCH";
    public final static String ACTIVITY_AD=MODULE_NAME+"ACTIVITY_AD";

    //IP 池
    public final static String ACTIVITY_IP_POOL=MODULE_NAME+"ACTIVITY_IP_POOL";
    public final static String ACTIVITY_STAR_CHOOSE=MODULE_NAME+"ACTIVITY_STAR_CHOOSE";
    public final static String ACTIVITY_STAR_MANAGER=MODULE_NAME+"ACTIVITY_STAR_MANAGER";
    public final static String ACTIVITY_STAR_NEWS=MODULE_NAME+"ACTIVITY_STAR_NEWS";
    public final static String ACTIVITY_STAR_GOODS_POOL=MODULE_NAME+"ACTIVITY_STAR_GOODS_POOL";
    public final static String ACTIVITY_IP_GOODS_POOL=MODULE_NAME+"ACTIVITY_IP_GOODS_POOL";

    //Fans
    public final static String ACTIVITY_FANS_AUTH=MODULE_NAME+"ACTIVITY_FANS_AUTH";
    public final static String ACTIVITY_TOPIC_LIST=MODULE_NAME+"ACTIVITY_TOPIC_LIST";
    public final static String ACTIVITY_FANS_SUBMIT_QUESTION=MODULE_NAME+"ACTIVITY_FANS_SUBMIT_QUESTION";
    public final static String ACTIVITY_FANS_ANSWER=MODULE_NAME+"ACTIVITY_FANS_ANSWER";
    public final static String ACTIVITY_FANS_SUPER_TOPIC_AUTH=MODULE_NAME+"ACTIVITY_FANS_SUPER_TOPIC_AUTH";
    public final static String ACTIVITY_FANS_SUPER_TOPIC_CROP=MODULE_NAME+"ACTIVITY_FANS_SUPER_TOPIC_CROP";
    public final static String ACTIVITY_FANS_SUPER_TOPIC_EXAMPLE=MODULE_NAME+"ACTIVITY_FANS_SUPER_TOPIC_EXAMPLE";
    public final static String ACTIVITY_UNBIND_TIP=MODULE_NAME+"ACTIVITY_UNBIND_TIP";

    //Schedule
    public final static String ACTIVITY_ADD_ROUTE=MODULE_NAME+"ACTIVITY_ADD_ROUTE";
    public final static String ACTIVITY_ADD_TIME=MODULE_NAME+"ACTIVITY_ADD_TIME";
    public final static String ACTIVITY_SCHEDULE_DETAIL=MODULE_NAME+"ACTIVITY_SCHEDULE_DETAIL";
    public final static String ACTIVITY_ADD_ROUTE_SUCCESS=MODULE_NAME+"ACTIVITY_ADD_ROUTE_SUCCESS";
    public final static String ACTIVITY_ADD_ROUTE_OR_TIME=MODULE_NAME+"ACTIVITY_ADD_ROUTE_OR_TIME";

    //GUARD_CARD
    public final static String ACTIVITY_GUARD_CARD=MODULE_NAME+"ACTIVITY_GUARD_CARD";
    public final static String ACTIVITY_ID_CARD=MODULE_NAME+"ACTIVITY_ID_CARD";

    //Timeline
    public final static String ACTIVITY_MESSAGE_CENTER=MODULE_NAME+"ACTIVITY_MESSAGE_CENTER";
    public final static String ACTIVITY_CONTENT_BROWSE=MODULE_NAME+"ACTIVITY_CONTENT_BROWSE";
    public final static String ACTIVITY_EDIT_STORY=MODULE_NAME+"ACTIVITY_EDIT_STORY";
    public final static String ACTIVITY_UPLOAD_STORY=MODULE_NAME+"ACTIVITY_UPLOAD_STORY";
    public final static String ACTIVITY_TIPOFF=MODULE_NAME+"ACTIVITY_TIPOFF";
    public final static String ACTIVITY_TIPOFF_SUCCESS=MODULE_NAME+"ACTIVITY_TIPOFF_SUCCESS";
    public final static String ACTIVITY_TIMELINE_GUIDE=MODULE_NAME+"ACTIVITY_TIMELINE_GUIDE";
    public final static String ACTIVITY_BROWSE_CONTENT_GUIDE=MODULE_NAME+"ACTIVITY_BROWSE_CONTENT_GUIDE";

    //Award
    public final static String ACTIVITY_EDIT_AWARD=MODULE_NAME+"ACTIVITY_EDIT_AWARD";
    public final static String ACTIVITY_PRIZE_BROWSE=MODULE_NAME+"ACTIVITY_PRIZE_BROWSE";

    //Create Earth
    public final static String ACTIVITY_CREATE_EARTH=MODULE_NAME+"ACTIVITY_CREATE_EARTH";
    /**
     * Value is "/app/ACTIVITY_UPLOAD_VIDEO", a separate route from ACTIVITY_UPLOAD_STORY above.
     */
    public final static String ACTIVITY_UPLOAD_VIDEO=MODULE_NAME+"ACTIVITY_UPLOAD_VIDEO";

    //地址选择
    public final static String ACTIVITY_AREA_SELECT=MODULE_NAME+"ACTIVITY_AREA_SELECT";

    //设置
    public final static String ACTIVITY_SETTING=MODULE_NAME+"ACTIVITY_SETTING";

    //关于
    public final static String ACTIVITY_ABOUT=MODULE_NAME+"ACTIVITY_ABOUT";
    /**
     * "/app/ACTIVITY_ABOUT" and "/app/ACTIVITY_ABOUT_FANPIAO" are two distinct exact paths; one
     * being a prefix of the other has no effect on routing.
     */
    public final static String ACTIVITY_ABOUT_FANPIAO=MODULE_NAME+"ACTIVITY_ABOUT_FANPIAO";
    //消息通知设置
    public final static String ACTIVITY_NOTIFY_SETTING=MODULE_NAME+"ACTIVITY_NOTIFY_SETTING";
}
