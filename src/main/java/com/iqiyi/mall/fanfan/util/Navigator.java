/*
 * Static entry points that open app screens. Most build a Bundle of extras and launch a route path
 * through ActivityRouter, while login goes straight to LiteAccountActivity and generic targets go
 * to TargetParser.
 */
package com.iqiyi.mall.fanfan.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.fanfan.beans.GuardStarResponse;
import com.iqiyi.mall.fanfan.beans.StarNewsBean;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class Navigator {

    /**
     * update is a Boolean that putBoolean unboxes, so passing null throws a NullPointerException.
     */
    public static void openStarNews(Context context, String starId, Boolean update) {
        Bundle bundle = new Bundle();
        bundle.putString("star_id", starId);
        bundle.putBoolean("update", update);
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_STAR_NEWS", bundle);
    }

    /**跳转首页*/
    public static void openMain(Context context) {
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_MAIN", "2", null);
    }

    public static void openContentBrowse(Context context, StarNewsBean newsBean) {
        // A null bean opens nothing. Only the bean's category is passed on, together with
        // KEY_FROM_NEWS set to true.
        if (newsBean == null) return;

        Bundle extras = new Bundle();
        extras.putString("KEY_CATEGORY", newsBean.getCategory());
        extras.putBoolean("KEY_FROM_NEWS", true);
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_CONTENT_BROWSE", extras);

    }

    public static void openSearch(Context context, boolean before) {
        // The empty pageFrom means no KEY_PAGE_FROM extra is added.
        openSearchFrom(context, before, "");
    }

    public static void openSearchFrom(Context context, boolean before, String pageFrom) {
        Bundle extras = new Bundle();
        extras.putBoolean("KEY_SKIP_BEFORE_ANIMA", before);
        if (!TextUtils.isEmpty(pageFrom)){
            extras.putString("KEY_PAGE_FROM", pageFrom);
        }
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_SEARCH", extras);
    }

    public static void openGuardCard(Context context, GuardStarResponse response) {
        Bundle bundle = new Bundle();
        // The whole response object is stored as a Serializable under "key_star_id", not just an
        // id.
        bundle.putSerializable("key_star_id", response);
        ActivityRouter.launchActivity(context, "/app/ACTIVITY_GUARD_CARD", bundle);
    }

    /*打开登录页*/
    public static void openLogin(Context context) {
        // The context must be an Activity, or this cast throws a ClassCastException.
        LiteAccountActivity.start((Activity) context, 10);
    }


    public static void openTarget(Context context, Target target) {
        // A null context or target is ignored instead of being passed to the parser.
        if (context == null || target == null) {
            return;
        }
        TargetParser.getInstance().parseTarget(context, target);
    }


}
