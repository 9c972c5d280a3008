/*
 * Static helpers that open mall screens. login shows a toast when the module runs alone and
 * otherwise starts the account activity. Order confirmation goes through ActivityRouter into the
 * React Native order page with a Bundle of strings. Image browsing builds an ARouter postcard, and
 * showImageBrowser only chooses the browse type before delegating to startImageBrowse.
 */
package com.iqiyi.iqmall.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.rn.RNConfig;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ToastUtils;

import java.util.ArrayList;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Description: 页面跳转
 *
 */

public class MallNavigator {


    public static void login(Activity act) {
        if (AppConfig.getInstance().isModuleRunAlone()) {
            ToastUtils.showText(act, "");
        } else {
            // Starts the account activity with request code 10, which the calling activity can
            // match in its result callback.
            LiteAccountActivity.start(act, 10);
        }
    }


    /**
     * @param source 来源
     * @param items 待提交商品数组字符串
     */
    public static void openOrderConfirmation(Context context, String source, String items) {
        // With no installment, isInstallmentOrder is an empty string and the selected installment
        // id is null.
        String installmentPeriods = "";
        String selectedInstallmentId = null;
        openOrderConfirmationWithInstallment(context, source, items, installmentPeriods, selectedInstallmentId);
    }

    public static void openOrderConfirmationWithInstallment(Context context, String source, String items,
                                                            String isInstallmentOrder, String selectedInstallmentId) {
        // Both source and items are required; if either is null or empty, the method returns
        // silently without opening the page.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(items)) {return;}

        Bundle extras = new Bundle();
        extras.putString("source", source);
        // innerpath is read from AppConfig at call time, not passed in by the caller.
        extras.putString("innerpath", AppConfig.getInstance().getInnerPath());
        extras.putString("items", items);
        extras.putString("isInstallmentOrder", isInstallmentOrder);
        extras.putString("selectedInstallmentId", selectedInstallmentId);
        ActivityRouter.startRNActivity(context, RNConfig.OrderConfirmationPage, extras);
    }

    public static void showImageBrowser(Activity context, int imagePos,
                                        ArrayList<String> imagsList, ArrayList<String> imagsCacheList,
                                        String from, ViewUtils.ViewInfoBean viewInfoBean) {
        // The browse type is 1 when the cache list has entries and 0 otherwise. For example, a
        // cache list of three paths gives 1, while a null or empty list gives 0.
        if (imagsCacheList != null && imagsCacheList.size() > 0) {
            startImageBrowse(context, 1, imagePos, imagsList, imagsCacheList,
                    from, viewInfoBean);
        } else {
            startImageBrowse(context, 0, imagePos, imagsList, imagsCacheList,
                    from, viewInfoBean);
        }
    }

    public static void startImageBrowse(Activity context, int browseType, int imagePos,
                                        ArrayList<String> imagsList, ArrayList<String> imagsCacheList,
                                        String from, ViewUtils.ViewInfoBean viewInfoBean) {
        // Without at least one image nothing opens. The cache list is forwarded as TEXT_LIST even
        // when it is null.
        if (imagsList == null || imagsList.isEmpty())
            return;
        Postcard postcard = ARouter.getInstance().build("/iqmall/ACTIVITY_IMAGE_BROWSE");
        postcard.withInt("IMAGE_TYPE", browseType);
        postcard.withInt("IMAGE_POS", imagePos);
        postcard.withStringArrayList("IMAGE_LIST", imagsList);
        postcard.withStringArrayList("TEXT_LIST", imagsCacheList);
        postcard.withString("IMAGE_FROM", from);
        // The position and size extras are sent only when viewInfoBean is given, so the receiving
        // screen must handle their absence.
        if (viewInfoBean != null) {
            postcard.withInt("IMAGE_INFO_X", viewInfoBean.x);
            postcard.withInt("IMAGE_INFO_Y", viewInfoBean.y);
            postcard.withInt("IMAGE_INFO_WIDTH", viewInfoBean.width);
            postcard.withInt("IMAGE_INFO_HEIGHT", viewInfoBean.height);
        }
        postcard.navigation(context);
    }
}
