package com.iqiyi.mall.fanfan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.iqmall.activity.ProductDetailActivity;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: home feed. With no star followed yet the main page opens on the home tab, which lists the
 * server's banners and cards; a card opens its target (here a goods page), and so does a banner.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabFragmentTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> main;

    @After
    public void close() {
        if (main != null) main.destroy();
    }

    @Test
    public void homeTabListsTheFeedAndACardOpensItsTarget() throws Exception {
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        View[] card = new View[1];
        await(() -> (card[0] = shownText(root, "林夏签名照抽奖")) != null);
        // the app asks for no page size: the first page is the server's default one, which holds the seed's cards (fewer than a page)
        View list = card[0];
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int rows = 0;
        for (com.iqiyi.mall.fanfan.beans.HomePageItem item : ((com.iqiyi.mall.fanfan.ui.adapter.main.HomePageAdapter)
                ((androidx.recyclerview.widget.RecyclerView) list).getAdapter()).mData) {
            rows += item.data instanceof com.iqiyi.mall.fanfan.beans.HomePageRsp.Card ? 1 : 0;
        }
        assertEquals(com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                "stubs/server/seed.json")), "UTF-8")).getAsJsonObject().getAsJsonObject("home").getAsJsonArray("card").size(), rows);

        // the card's row is the holder's item view, the one that takes the tap
        View row = card[0];
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        tapOnPage(root, row);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = started(ProductDetailActivity.class)) != null);
        assertEquals("2001", opened[0].getBundleExtra("param").getString("KEY_ITEM_ID"));
    }

    private static Intent started(Class<?> target) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Lays the window out (as a frame would), then looks for the text. */
    private static View shownText(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return findText(root, text);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A banner opens its target too (here the star's goods page). */
    @Test
    public void aBannerOpensItsTarget() throws Exception {
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        View[] banner = new View[1];
        await(() -> (banner[0] = shownText(root, "本周精选")) != null);
        View item = banner[0];
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        launcher.Launch.tap(item);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = started(com.iqiyi.mall.fanfan.ui.activity.FFStarGoodsPoolActivity.class)) != null);
        assertEquals("1001", opened[0].getBundleExtra("param").getString("key_star_id"));
    }

    /** The partner and ad cards further down the feed open their targets too: a star's shop, an IP pool, an IP's goods. */
    @Test
    public void theStarPartnerIpPartnerAndAdCardsOpenTheirTargets() throws Exception {
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        View[] first = new View[1];
        await(() -> (first[0] = shownText(root, "林夏签名照抽奖")) != null);
        View list = first[0];
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        androidx.recyclerview.widget.RecyclerView feed = (androidx.recyclerview.widget.RecyclerView) list;
        View[] row = new View[1];
        await(() -> (row[0] = row(root, feed, com.iqiyi.mall.fanfan.ui.adapter.main.StarCardHolder.class)) != null);
        assertEquals(row[0], tapRow(root, findText(row[0], "周一然的店")));
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = started(com.iqiyi.mall.fanfan.ui.activity.FFStarGoodsPoolActivity.class)) != null);
        assertEquals("1002", opened[0].getBundleExtra("param").getString("key_star_id"));

        await(() -> (row[0] = row(root, feed, com.iqiyi.mall.fanfan.ui.adapter.main.IpPartnerViewHolder.class)) != null);
        tapRow(root, findText(row[0], "IP 合作伙伴")); // the IP card's title sits on its tappable container
        await(() -> (opened[0] = started(com.iqiyi.mall.fanfan.ui.activity.IPPools.IPPoolActivity.class)) != null);
        assertEquals("card7", opened[0].getBundleExtra("param").getString("KEY_CARD_ID"));

        await(() -> (row[0] = row(root, feed, com.iqiyi.mall.fanfan.ui.adapter.main.AdCardHolder.class)) != null);
        tapOnPage(root, row[0]);
        await(() -> (opened[0] = started(com.iqiyi.mall.fanfan.ui.activity.FFIpGoodsPoolActivity.class)) != null);
        assertEquals("ip1", opened[0].getBundleExtra("param").getString("KEY_IP_ID"));
    }

    /** Taps the nearest view up from this one that takes taps; that view. */
    private static View tapRow(View root, View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tapOnPage(root, view);
        return view;
    }

    /** A finger's tap on the view of the page as laid out for it (a frame since may have laid the window out at its small default size, the row below the feed's visible part). */
    private static void tapOnPage(View root, View view) {
        shownText(root, "");
        launcher.Launch.tap(view);
    }

    /** The feed's shown row of that holder kind; until it shows, the feed is scrolled to its end (which loads its next page). */
    private static View row(View root, androidx.recyclerview.widget.RecyclerView feed, Class<?> holder) {
        shownText(root, "");
        long t = android.os.SystemClock.uptimeMillis(); // a finger drags the feed up (at its end: its next page loads)
        feed.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 900, 0));
        for (int y = 850; y >= 300; y -= 50) {
            feed.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 100, android.view.MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        feed.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 540, 300, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        shownText(root, "");
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            if (holder.isInstance(feed.getChildViewHolder(child))) {
                if (child.getBottom() > feed.getHeight()) { // its lower part still under the edge: the finger drags it up into view
                    feed.scrollBy(0, child.getBottom() - feed.getHeight());
                    shownText(root, "");
                }
                return child;
            }
        }
        return null;
    }

    /** A feed that can't be had (no server answers) shows the error page; a tap on it, once the server is back, loads the feed. */
    @Test
    public void aFeedThatFailedShowsTheErrorPageAndATapLoadsIt() throws Exception {
        System.setProperty("api.base.url", "http://127.0.0.1:1/"); // nothing listens there
        dropApiClients();
        main = Robolectric.buildActivity(FFMainActivity.class).setup();
        View root = main.get().getWindow().getDecorView();
        com.iqiyi.mall.common.view.ErrorUiView[] error = new com.iqiyi.mall.common.view.ErrorUiView[1];
        await(() -> {
            shownText(root, "");
            return (error[0] = errorView(root)) != null;
        });
        assertEquals(null, shownText(root, "林夏签名照抽奖"));

        startServer(); // the server is back
        launcher.Launch.tap(error[0].getErrorLl());
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        View[] card = new View[1];
        await(() -> (card[0] = shownText(root, "林夏签名照抽奖")) != null);
        assertEquals(View.GONE, error[0].getVisibility());
    }

    private static com.iqiyi.mall.common.view.ErrorUiView errorView(View view) {
        if (view instanceof com.iqiyi.mall.common.view.ErrorUiView && view.isShown()) {
            return (com.iqiyi.mall.common.view.ErrorUiView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.iqiyi.mall.common.view.ErrorUiView found = errorView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
