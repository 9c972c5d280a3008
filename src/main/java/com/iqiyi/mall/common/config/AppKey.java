/*
 * Shared constant names and codes: string keys, string and int status values, and one int request
 * code. Only KEY_FLUTTER_PROXY's use is shown, as the AppPrefs key under which AppConfig stores
 * the Flutter proxy. All are compile-time constants, so Java inlines their values into the classes
 * that use them, and changing one needs those classes recompiled. Most values repeat the
 * constant's name, but several do not, so whatever sits on the other side of a lookup must match
 * the value, not the name.
 */
package com.iqiyi.mall.common.config;

public class AppKey {
    public static final String KEY_APP_22_START_TIME = "KEY_APP_22_START_TIME";
    public static final String KEY_APP_8_START_TIME = "KEY_APP_8_START_TIME";
    public static final String KEY_FLUTTER_PROXY = "KEY_FLUTTER_PROXY";
    public static final String KEY_MSG_UPDATE_TIME = "KEY_MSG_UPDATE_TIME";
    public static final String KEY_STAR_NEWS_UPDATE_TIME = "KEY_STAR_NEWS_UPDATE_TIME";
    public static final String KEY_FANZHI_AD_START_TIME = "KEY_FANZHI_AD_START_TIME";
    public static final String KEY_TIMELINE_AD_START_TIME = "KEY_TIMELINE_AD_START_TIME";
    public static final String KEY_IS_OPEN_TIMELINE_FIRST_TIME = "KEY_IS_OPEN_TIMELINE_FIRST_TIME";
    public static final String KEY_BROWSE_CONTENT_COUNT = "KEY_BROWSE_CONTENT_COUNT";
    public static final String KEY_AD_JSON = "KEY_AD_JSON";

    public static final String KEY_FANZHI_AD_ID = "KEY_FANZHI_AD_ID";
    public static final String KEY_TIMELINE_AD_ID = "KEY_TIMELINE_AD_ID";
    public static final String KEY_AD_ID = "KEY_AD_ID";
    public static final String KEY_AD_IMG = "KEY_AD_IMG";
    public static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";
    public static final String KEY_IS_FANS_STATION = "KEY_IS_FANS_STATION";
    public static final String KEY_AUTH_ID = "KEY_AUTH_ID";
    public static final String KEY_IP_ID = "KEY_IP_ID";
    /**
     * Lowercase value, equal to UserInfoGetter.KEY_STAR_ID, so if both are used with the same
     * store they name one entry.
     */
    public static final String KEY_STAR_ID = "key_star_id";

    public static final String KEY_FROM_NEWS = "KEY_FROM_NEWS";
    public static final String KEY_SKIP_BEFORE_ANIMA = "KEY_SKIP_BEFORE_ANIMA";
    public static final String KEY_SUBJECT_NAME = "key_subject_name";
    /**
     * Value "key_pageName" differs from KEY_PAGE_NAME's "pageName", so the two are not
     * interchangeable.
     */
    public static final String KEY_PAGENAME = "key_pageName";
    public static final String KEY_LOCATE_NEW = "KEY_LOCATE_NEW";
    public static final String KEY_ALBUM_FILE = "key_album_file";
    public static final String KEY_MEDIA_LIST = "key_media_list";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_PARAMS = "key_params";

    public static final String KEY_CARD_ID = "KEY_CARD_ID";

    /**
     * Values here are field-style names such as "isInstallmentOrder", not the constant names.
     */
    public static final String KEY_IS_INS_ORDER = "isInstallmentOrder"; // 是否分期订单
    public static final String KEY_SELECT_INS_ID = "selectedInstallmentId"; //分期id

    /**
     * Type codes held as the strings "0" and "1", so compare them with equals, not ==.
     */
    public static final String TYPE_INDENTIFY_PERSONALLY_INFOMATION = "0";
    public static final String TYPE_INDENTIFY_LEVEL = "1";

    public static final String KEY_ID = "KEY_ID";

    public static final String KEY_AUTH_STATUS = "KEY_AUTH_STATUS";

    public static final String KEY_IS_BROWSE_CONTENT_FIRST_LIKE = "KEY_IS_BROWSE_CONTENT_FIRST_LIKE";
    public static final String KEY_CONTENT_ID = "KEY_CONTENT_ID";

    public static final String KEY_CONTENT_BROWSE_ORDER = "KEY_CONTENT_BROWSE_ORDER";
    public static final String KEY_ITEM_ID = "KEY_ITEM_ID";
    public static final String KEY_LIKE_NUM = "KEY_LIKE_NUM";
    public static final String KEY_IS_SUB_PAGE = "KEY_IS_SUB_PAGE";

    /**
     * From here several keys use lowercase or camelCase values such as "items" and "areaCode"
     * rather than their constant names.
     */
    public static final String KEY_ITEMS = "items";
    public static final String KEY_ID_CARD = "KEY_ID_CARD";
    public static final String AREA_CODE = "areaCode";
    public static final String AREA_NAME = "areaName";

    public static final String KEY_EDITABLE= "KEY_EDITABLE";
    public static final String KEY_SOURCE = "source";

    public static final String KEY_CATEGORY = "KEY_CATEGORY";
    public static final String KEY_ORDER = "KEY_ORDER";
    public static final String KEY_DATE = "KEY_DATE";

    public static final String KEY_PACKAGE_ID = "packageId";

    public static final String KEY_SCHEDULE_ID = "KEY_SCHEDULE_ID";
    public static final String KEY_SCHEDULE_NAME = "KEY_SCHEDULE_NAME";
    public static final String KEY_SCHEDULE_ITEM = "KEY_SCHEDULE_ITEM";
    public static final String KEY_SCHEDULE_TYPE = "KEY_SCHEDULE_TYPE";


    public static final String KEY_PAY_RESULT = "payResult";

    /**
     * An int, not a key name; it is the only request code in this class.
     */
    public static final int ACTIVITY_REQUEST_CODE_PAY = 1000;

    /**
     * PAY_RESULT_STATE is a string key name, while the PAY_RESULT_STATE_* constants below are int
     * values with distinct codes.
     */
    public static final String PAY_RESULT_STATE = "PAY_RESULT_STATE"; // 支付结果状态
    public static final String PAY_RESULT_DATA = "PAY_RESULT_DATA";

    public static final String KEY_COMMENT_ID = "KEY_COMMENT_ID";
    public static final String KEY_SELF_LIKE = "KEY_SELF_LIKE";

    public static final String KEY_CONTENT = "KEY_CONTENT";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_THUMBURL = "KEY_THUMBURL";

    public static final String KEY_PAGE_NAME = "pageName";
    public static final String KEY_PAGE_FROM = "KEY_PAGE_FROM";

    /**
     * Despite the KEY_ prefix these are short values, "1" and "2", rather than key names.
     */
    public static final String KEY_SOURCE_CART = "1";//加入购物车
    public static final String KEY_SOURCE_BUY_NOW = "2";//立即购买

    public static final String H5_URL = "H5_URL";
    public static final String TOKEN = "TOKEN";

    public static final int PAY_RESULT_STATE_SUCCESS = 610001;// 成功（SUCCESS）
    public static final int PAY_RESULT_STATE_ERROR = 620002;// 失败（ERROR）
    public static final int PAY_RESULT_STATE_CANCEL = 630003;// 取消（CANCEL）
    public static final int PAY_RESULT_STATE_ORDERTIMEOUT = 640004;// 订单超时(ORDERTIMEOUT)

    /**
     * Order keys are "pid" and "pids", not the constant names.
     */
    public static final String KEY_ORDER_ID = "pid";
    public static final String KEY_ORDER_IDS = "pids";
    public static final String KEY_INNER_PATH = "innerpath";
    public final static String PHONE_NUMBER = "phoneNumber";
}
