/*
 * Calls TargetParser.parseTarget on Target objects and checks which Intent the call started, using
 * Robolectric's shadow of the application or of an activity. Targets are built either from JSON
 * through Gson or by hand. The first test walks the page bizIds one row at a time. The second
 * covers the external-URL case and targets that lack what they need. nextStarted polls, because a
 * start may not be recorded on the first look.
 */
package com.iqiyi.mall.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: target dispatch. Each page bizId opens its page with what the target carries (native pages
 * by route with a "param" bundle, RN pages by page name with "key_params"); bizId 120 opens another
 * app by its URL; a target short of what its page needs opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetParserTest {

    /**
     * Builds a Target with only its bizId and a BizParams with nothing set on it. BizParams is an
     * inner class, so it is created through the outer instance; the 120 and 106 targets below
     * therefore carry no url or cardId.
     */
    private static Target target(String bizId) {
        Target target = new Target();
        target.setBizId(bizId);
        target.setBizParams(target.new BizParams());
        return target;
    }

    /**
     * Takes the next started Intent, trying up to 500 times with a 20 ms sleep between tries
     * (about 10 s). It returns null if none appears, and the caller's dereference then ends the
     * test with an exception.
     */
    private static Intent nextStarted(android.app.Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            // Idling first runs any posted work, so a start queued on the main looper is recorded
            // before it is looked for.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            // It sleeps only when nothing was found, so a found Intent returns at once.
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void eachPageTargetOpensItsPageWithWhatItCarries() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // bizId, bizParams, page opened, extra bundle, key in it, value expected
        String[][] rows = {
                {"1", "{}", "FFMainActivity", null, null, null},
                {"5", "{}", "FFMainActivity", null, null, null},
                {"101", "{}", "FFAddRouteActivity", null, null, null},
                {"102", "{scheduleId:'s1',contentId:'c1'}", "FFPrizeBrowseActivity", "param", "KEY_CONTENT_ID", "c1"},
                {"103", "{scheduleId:'s1',contentId:'c2',order:'desc'}", "FFBrowseContentActivity", "param", "KEY_CONTENT_BROWSE_ORDER", "desc"},
                {"104", "{scheduleId:'s3'}", "FFScheduleDetailActivity", "param", "KEY_SCHEDULE_ID", "s3"},
                {"105", "{item:'9001'}", "ProductDetailActivity", "param", "KEY_ITEM_ID", "9001"},
                {"106", "{cardId:'card1'}", "IPPoolActivity", "param", "KEY_CARD_ID", "card1"},
                {"107", "{ip:'ip7'}", "FFIpGoodsPoolActivity", "param", "KEY_IP_ID", "ip7"},
                {"108", "{starId:'1001'}", "FFStarGoodsPoolActivity", "param", "key_star_id", "1001"},
                {"109", "{title:'设计师',url:'http://h5/d'}", "FFDesigerAuthExplainActivity", "param", "title", "设计师"},
                {"110", "{title:'粉丝站',url:'http://h5/f'}", "FFAuthExplainActivity", "param", "url", "http://h5/f"},
                {"111", "{selectedId:'a2'}", "MallReactNativeActivity", "key_params", "selectedId", "a2"},
                {"112", "{addressItem:'{}'}", "MallReactNativeActivity", "key_params", "editType", "edit"},
                {"113", "{num:'3'}", "MallReactNativeActivity", "key_params", "addressLength", "3"},
                {"114", "{sku:'sku1'}", "MallReactNativeActivity", "key_params", "sku", "sku1"},
                {"115", "{isNewInvoice:'0'}", "MallReactNativeActivity", "key_params", "isNewInvoice", "0"},
                {"117", "{}", "MallReactNativeActivity", null, null, null},
                {"118", "{payResult:'1',pids:'p1'}", "MallReactNativeActivity", "key_params", "pids", "p1"},
                {"10015", "{items:'[]',packageId:'pk1'}", "MallReactNativeActivity", "key_params", "packageId", "pk1"},
                {"10015", "null", "MallReactNativeActivity", "key_params", "isInstallmentOrder", "0"},
                {"202", "{url:'http://h5/page'}", "FFH5PageActivity", "param", "hasTitlebar", "false"},
        };
        for (String[] row : rows) {
            // Each row becomes a Target through Gson, with bizParams spliced in as raw JSON. Row
            // 102 gives {bizId:'102',bizParams:{scheduleId:'s1',contentId:'c1'}}. The second 10015
            // row gives bizParams:null, so parseTarget meets a target with no params at all.
            Target target = new com.google.gson.Gson().fromJson("{bizId:'" + row[0] + "',bizParams:" + row[1] + "}", Target.class);
            // parseTarget must return true for every row. The bizId is the assertion message, so a
            // failing row names itself.
            assertTrue(row[0], TargetParser.getInstance().parseTarget(app, target));
            Intent opened = nextStarted(app);
            // The regex strips everything up to the last dot, so a fully qualified name such as
            // x.y.FFMainActivity compares as FFMainActivity.
            assertEquals(row[0], row[2], opened.getComponent().getClassName().replaceAll(".*\\.", ""));
            if (row[2].equals("MallReactNativeActivity")) {
                // React Native targets all open one activity, so the page chosen is told apart
                // only by its key_pageName extra; only its NOR prefix is checked.
                assertTrue(row[0], opened.getStringExtra("key_pageName").startsWith("NOR"));
            }
            // Rows without a bundle name check only the page. The others read the key through
            // String.valueOf, so a non-string value compares by its string form, for example a
            // boolean false as "false".
            if (row[3] != null) {
                assertEquals(row[0], row[5], String.valueOf(opened.getBundleExtra(row[3]).get(row[4])));
            }
        }
    }

    @Test
    public void anotherAppOpensByItsUrlAndAnIncompleteTargetOpensNothing() {
        // Here the context is an activity, so the started Intents are read from that activity's
        // shadow rather than the application's.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Target app = target("120");
        app.getBizParams().setUrl("weibo://detail?id=1");
        // The 120 target with a URL must yield an ACTION_VIEW intent whose data is exactly that
        // URL.
        assertTrue(TargetParser.getInstance().parseTarget(activity, app));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weibo://detail?id=1", view.getDataString());

        // The same bizId without a URL returns false.
        assertFalse(TargetParser.getInstance().parseTarget(activity, target("120")));
        // The return value for a 106 target without cardId is left unchecked; only the final
        // assertion shows that it started nothing.
        TargetParser.getInstance().parseTarget(activity, target("106"));
        // A Target with neither bizId nor params returns false as well.
        assertFalse(TargetParser.getInstance().parseTarget(activity, new Target()));
        // getNextStartedActivity removes what it returns, so null here means nothing was started
        // after the VIEW intent was taken.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
