package com.iqiyi.iqmall.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.rn.RNConfig;
import com.iqiyi.mall.common.util.ActivityRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's page openings in the form the product screens call them; MallNavigator does the work.
 */
public class MallRouter {

    /**
     * The order confirmation for the given items ("skuId:count:odtrk"), from a source. The SKU sheet
     * gives no source, which MallNavigator.openOrderConfirmation refuses, so the page is opened here
     * with the extras that target 10015 gives it.
     */
    public static void openPage(Context context, String source, String items) {
        if (TextUtils.isEmpty(items)) return;
        Bundle extras = new Bundle();
        extras.putString("source", source);
        extras.putString("innerpath", AppConfig.getInstance().getInnerPath());
        extras.putString("items", items);
        extras.putString("isInstallmentOrder", "0");
        extras.putString("selectedInstallmentId", "");
        ActivityRouter.startRNActivity(context, RNConfig.OrderConfirmationPage, extras);
    }

    public static void openImagePreview(Activity activity, int position, List<String> urls, List<CharSequence> texts,
                                        String from, ViewUtils.ViewInfoBean viewInfo) {
        ArrayList<String> textList = null;
        if (texts != null) {
            textList = new ArrayList<>();
            for (CharSequence text : texts) {
                textList.add(text == null ? null : text.toString());
            }
        }
        MallNavigator.showImageBrowser(activity, position, urls == null ? null : new ArrayList<>(urls), textList, from, viewInfo);
    }
}
