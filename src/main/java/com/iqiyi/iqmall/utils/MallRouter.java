package com.iqiyi.iqmall.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's page openings in the form the product screens call them; MallNavigator does the work.
 */
public class MallRouter {

    /** The order confirmation for the given items ("skuId:count:odtrk"), from a source. */
    public static void openPage(Context context, String source, String items) {
        MallNavigator.openOrderConfirmation(context, source, items);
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
