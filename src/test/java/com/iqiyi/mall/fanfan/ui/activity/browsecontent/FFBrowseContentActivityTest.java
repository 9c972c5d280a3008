package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.player.FFPlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * Job: the content viewer. A schedule's photo opens (under the schedule's name) in the viewer with its comments running as
 * barrage lines; a tap on the heart likes it, on the server too. A video plays in its card.
 */
@RunWith(RobolectricTestRunner.class)
public class FFBrowseContentActivityTest extends FanApiTestBase {

    private ActivityController<FFBrowseContentActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        UserInfoGetter.getInstance().clear();
        server.fan().table("schedules").remove(schedule); // other tests count the server's schedules
    }

    private JsonObject schedule;

    /** The first shown view under the root that has the id. */
    private static View shownById(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownById(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A frame: laid out and drawn. */
    private static void frame(View root) {
        layout(root);
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /**
     * Frames until the side menu has slid out: the slide runs on the frames' clock, so each frame moves the clock on by
     * a frame's 16 ms, as on a phone, however long it takes to draw (an idle alone left the clock still now and then,
     * and the menu open over the page after 100 frames).
     */
    private static void slideOut(View root) {
        androidx.drawerlayout.widget.DrawerLayout menu = root.findViewById(R.id.drawer_layout);
        for (int frames = 0; frames < 100 && menu.isDrawerVisible(android.view.Gravity.END); frames++) {
            frame(root);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /** A schedule with one post (a picture, type 1, or a video, type 2, at the url), as the add pages post them. */
    private AddScheduleRsp post(String resType, String url) throws Exception {
        AddScheduleReq req = new AddScheduleReq();
        req.starId = "1002";
        req.type = "2";
        req.name = "Fan meeting";
        req.date = CalendarUtil.getTimeStamp(2026, 10, 3);
        AddScheduleRsp added = addedSchedule(req);
        schedule = server.fan().table("schedules").get(server.fan().table("schedules").size() - 1).getAsJsonObject();
        addContent(added.scheduleId, "1003", "返图", resType, url);
        return added;
    }

    /** A post of the category (a picture, type 1, or a video, type 2, at the url) to the schedule. */
    private void addContent(String scheduleId, String category, String desc, String resType, String url) throws Exception {
        AddContentReq add = new AddContentReq();
        add.category = category;
        add.starId = "1002";
        add.scheduleId = scheduleId;
        add.desc = desc;
        AddContentReq.ResourceBean res = new AddContentReq.ResourceBean();
        res.type = resType;
        res.url = url;
        res.width = "640";
        res.height = "480";
        add.res = new ArrayList<>();
        add.res.add(res);
        FFNetApiManager.getInstance().getApi(FFNetApi.class).addContent(add).execute();
    }

    /** Opens the viewer on the schedule's posts (a user of its own, unless one is signed in). */
    private View open(AddScheduleRsp added) {
        if (!UserInfoGetter.getInstance().hasLogin()) {
            UserInfoGetter.getInstance().setUserAuthCookie("cookie-viewer");
        }
        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", added.scheduleId);
        controller = Robolectric.buildActivity(FFBrowseContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFBrowseContentActivity.class).putExtra("param", param)).setup();
        return controller.get().getWindow().getDecorView();
    }

    @Test
    public void aPhotoShowsItsCommentsAsBarrageAndIsLiked() throws Exception {
        AddScheduleRsp added = post("1", "http://127.0.0.1:" + server.port() + "/files/p1.jpg");
        JsonObject content = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject();
        JsonObject comment = new JsonObject(); // as the comment page posted it
        comment.addProperty("contentId", content.get("id").getAsString());
        comment.addProperty("content", "太好看了");
        comment.addProperty("avatar", "");
        server.fan().table("comments").add(comment);

        View root = open(added);
        await(() -> {
            layout(root);
            TextView line = (TextView) shownById(root, R.id.tv_barrage);
            return line != null && "太好看了".contentEquals(line.getText());
        });
        assertEquals("太好看了", ((TextView) shownById(root, R.id.tv_barrage)).getText().toString());
        assertEquals("Fan meeting", ((TextView) shownById(root, R.id.tv_schedule_name)).getText().toString());

        shownById(root, R.id.iv_like).performClick();
        await(() -> "1".equals(content.get("likes").getAsString()));
        assertTrue(content.getAsJsonArray("likers").contains(new com.google.gson.JsonPrimitive("cookie-viewer"))); // the viewer's like
        assertEquals("1", ((TextView) shownById(root, R.id.tv_like_num)).getText().toString());
    }

    /** A schedule the server holds from the start shows its contents' comments as barrage lines. */
    @Test
    public void aSeededContentShowsItsCommentsAsBarrage() throws Exception {
        JsonObject seeded = server.fan().table("schedules").get(0).getAsJsonObject();
        AddScheduleRsp held = new AddScheduleRsp();
        held.scheduleId = seeded.get("id").getAsString();
        View root = open(held);
        TextView[] line = new TextView[1];
        await(() -> {
            layout(root);
            line[0] = (TextView) shownById(root, R.id.tv_barrage);
            return line[0] != null && line[0].getText().length() > 0;
        });
        java.util.List<String> comments = new ArrayList<>(); // those the server holds on the schedule's contents
        for (com.google.gson.JsonElement c : server.fan().table("contents")) {
            for (com.google.gson.JsonElement m : server.fan().table("comments")) {
                if (held.scheduleId.equals(c.getAsJsonObject().get("scheduleId").getAsString())
                        && m.getAsJsonObject().get("contentId").equals(c.getAsJsonObject().get("id"))) {
                    comments.add(m.getAsJsonObject().get("content").getAsString());
                }
            }
        }
        assertTrue(line[0].getText() + " of " + comments, comments.contains(line[0].getText().toString()));
    }

    /** A video post plays in the viewer: the card's player takes the video and plays once its surface is there. */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.iqiyi.mall.player") // the player core's native calls: no-ops on the host
    public void aVideoPlaysInItsCard() throws Exception {
        View root = open(post("2", "tv-5566"));
        FFPlayerView[] player = new FFPlayerView[1];
        await(() -> {
            layout(root);
            return (player[0] = shownPlayer(root)) != null;
        });
        View card = (View) player[0].getParent().getParent(); // the card: its player container's row
        assertEquals(View.GONE, card.findViewById(R.id.photoview).getVisibility()); // the player instead of a picture
        player[0].onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        assertTrue(player[0].isPlaying());
    }

    private static FFPlayerView shownPlayer(View root) {
        if (root instanceof FFPlayerView && root.isShown()) {
            return (FFPlayerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                FFPlayerView found = shownPlayer(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The poster deletes their own post from the viewer's menu (confirmed): the server drops it, the viewer is left empty. */
    @Test
    public void thePosterDeletesTheirPost() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-poster");
        View root = open(post("1", "http://127.0.0.1:" + server.port() + "/files/p2.jpg"));
        JsonObject content = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject();
        await(() -> {
            layout(root);
            return card(root) != null;
        });
        android.app.Dialog menu = menu(root);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_delete).getVisibility()); // offered to the poster only
        menu.findViewById(R.id.tv_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.iqiyi.mall.common.R.id.common_dialog_right_btn).performClick();
        await(() -> !server.fan().table("contents").contains(content));
        assertTrue(!server.fan().table("contents").contains(content));
        String deleted = controller.get().getString(R.string.delete_success);
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && deleted.contentEquals(((TextView) org.robolectric.shadows.ShadowToast
                .getLatestToast().getView().findViewById(com.iqiyi.mall.common.R.id.message)).getText()));
        layout(root);
        assertTrue(errorShown(root)); // no post left: the empty page
    }

    /** The menu offers "report" to a fan of the star only (as the star page last said); it opens the report form on the post. */
    @Test
    public void aFanReportsAPost() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-reporter");
        UserInfoGetter.getInstance().setFansCertified(false);
        View root = open(post("1", "http://127.0.0.1:" + server.port() + "/files/p3.jpg"));
        JsonObject content = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject();
        await(() -> {
            layout(root);
            return card(root) != null;
        });
        android.app.Dialog menu = menu(root);
        assertEquals(View.GONE, menu.findViewById(R.id.tv_report).getVisibility());
        menu.dismiss();

        UserInfoGetter.getInstance().setFansCertified(true);
        menu = menu(root);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_report).getVisibility());
        menu.findViewById(R.id.tv_report).performClick();
        Intent[] report = new Intent[1];
        await(() -> (report[0] = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty.class.getName(), report[0].getComponent().getClassName());
        assertEquals(content.get("id").getAsString(), report[0].getBundleExtra("param").getString("relateid"));
        assertEquals("2", report[0].getBundleExtra("param").getString("type")); // a post (a schedule is 1)
    }

    /** The post's menu (its share icon's sheet), as shown; another dialog of the page may open after it. */
    private static android.app.Dialog menu(View root) throws InterruptedException {
        card(root).findViewById(R.id.iv_share).performClick();
        android.app.Dialog[] sheet = new android.app.Dialog[1];
        await(() -> {
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shown instanceof com.iqiyi.mall.common.dialog.ShareDialog && shown.isShowing()) {
                    sheet[0] = shown;
                }
            }
            return sheet[0] != null;
        });
        return sheet[0];
    }

    /** The shown post's card (the shown list's first row). */
    private static View card(View root) {
        androidx.recyclerview.widget.RecyclerView list = list(root);
        return list == null ? null : list.getChildAt(0);
    }

    /** The shown list of posts (the viewer's pager). */
    private static androidx.recyclerview.widget.RecyclerView list(View root) {
        if (root instanceof androidx.recyclerview.widget.RecyclerView && root.isShown()
                && ((androidx.recyclerview.widget.RecyclerView) root).getAdapter() instanceof com.iqiyi.mall.fanfan.browse.holder.BrowseContentAdapter) {
            return (androidx.recyclerview.widget.RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the shown list's first post, once the list holds the number of posts and that post is the one
     *  expected (the list of the tab before stays until the answer to the tap is in). */
    private static String firstOf(View root, int posts, String expected) throws InterruptedException {
        await(() -> {
            layout(root);
            return list(root) != null && list(root).getAdapter().getItemCount() == posts && card(root) != null
                    && expected.contentEquals(((TextView) card(root).findViewById(R.id.tv_schedule_content)).getText());
        });
        assertEquals(posts, list(root).getAdapter().getItemCount());
        return ((TextView) card(root).findViewById(R.id.tv_schedule_content)).getText().toString();
    }

    /**
     * Two pictures (the first one liked; the second sent without a category, as the story page sends it) and an award:
     * the side menu counts each kind, its 图片 lists the pictures alone, 最热 the liked one first, 最新 the last posted.
     */
    @Test
    public void theMenuCountsAndListsEachKindInTheTabsOrder() throws Exception {
        com.iqiyi.mall.common.util.AppPrefs.getInstance().putInt("KEY_BROWSE_CONTENT_COUNT", 1); // a first visit: the side menu drawn out
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-kinds");
        String url = "http://127.0.0.1:" + server.port() + "/files/p4.jpg";
        AddScheduleRsp added = post("1", url); // 返图
        com.iqiyi.mall.fanfan.beans.ContentLikeReq like = new com.iqiyi.mall.fanfan.beans.ContentLikeReq();
        like.contentId = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject().get("id").getAsString();
        like.status = "1";
        FFNetApiManager.getInstance().getApi(FFNetApi.class).contentLike(like).execute();
        addContent(added.scheduleId, "", "后发的", "1", url);
        addContent(added.scheduleId, "4", "最佳应援站", "1", url);

        View root = open(added);
        await(() -> {
            layout(root);
            return "3".contentEquals(((TextView) root.findViewById(R.id.tv_menu_a_num)).getText());
        });
        assertEquals("2", ((TextView) root.findViewById(R.id.tv_menu_b_num)).getText().toString());
        assertEquals("0", ((TextView) root.findViewById(R.id.tv_menu_c_num)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.tv_menu_e_num)).getText().toString());

        launcher.Launch.tap(root.findViewById(R.id.rl_menu_b)); // 图片
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertEquals("返图", firstOf(root, 2, "返图")); // 最热
        slideOut(root);
        // a first visit: with the menu closed the guide opens over the page (its start cancels a touch under way);
        // the finger taps 最新 once it is back from the guide
        Intent[] guide = new Intent[1];
        await(() -> (guide[0] = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(FFBrowseContentGuideActivity.class.getName(), guide[0].getComponent().getClassName());
        frame(root); // the frame without it
        launcher.Launch.tap(shown(root, controller.get().getString(R.string.fan3_newest)));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertEquals("后发的", firstOf(root, 2, "后发的"));
    }

    /** A station's award, listed in 奖品, shows its award row; a finger's tap on it opens the prize page on the award. */
    @Test
    public void anAwardInPrizesOpensItsPrizePage() throws Exception {
        int visits = com.iqiyi.mall.common.util.AppPrefs.getInstance().getInt("KEY_BROWSE_CONTENT_COUNT", 1); // the app's prefs outlive a test
        com.iqiyi.mall.common.util.AppPrefs.getInstance().putInt("KEY_BROWSE_CONTENT_COUNT", 1); // the side menu drawn out
        String url = "http://127.0.0.1:" + server.port() + "/files/p5.jpg";
        AddScheduleRsp added = post("1", url);
        addContent(added.scheduleId, "4", "年度最佳应援", "1", url);
        View root = open(added);
        await(() -> {
            layout(root);
            return "1".contentEquals(((TextView) root.findViewById(R.id.tv_menu_e_num)).getText());
        });
        launcher.Launch.tap(root.findViewById(R.id.rl_menu_e)); // 奖品
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        firstOf(root, 1, "年度最佳应援");
        slideOut(root);
        Intent[] started = new Intent[1]; // the guide opens once the menu is closed (its start cancels a touch under way)
        await(() -> (started[0] = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity()) != null);
        frame(root);
        View award = shownById(root, R.id.ll_award_content);
        assertTrue("the award's row", award != null);
        launcher.Launch.tap(award);
        await(() -> (started[0] = org.robolectric.Shadows.shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(FFPrizeBrowseActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<FFPrizeBrowseActivity> prize = Robolectric.buildActivity(FFPrizeBrowseActivity.class, started[0]).setup();
        await(() -> shown(prize.get().getWindow().getDecorView(), "年度最佳应援") != null); // the award's own page
        assertTrue(shown(prize.get().getWindow().getDecorView(), "年度最佳应援") != null);
        prize.destroy();
        com.iqiyi.mall.common.util.AppPrefs.getInstance().putInt("KEY_BROWSE_CONTENT_COUNT", visits);
    }

    private static boolean errorShown(View view) {
        if (view instanceof com.iqiyi.mall.common.view.ErrorUiView) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (errorShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The "newest" and "hottest" switches show their labels and a finger's tap on one shows that list, the other's hidden. */
    @Test
    public void theNewestAndHottestSwitchesWorkByTap() throws Exception {
        com.iqiyi.mall.common.util.AppPrefs.getInstance().putInt("KEY_BROWSE_CONTENT_COUNT", 2); // a viewer back again: no side menu drawn out
        View root = open(post("1", "http://127.0.0.1:" + server.port() + "/files/p3.jpg"));
        FFBrowseContentActivity page = controller.get();
        String newest = page.getString(R.string.fan3_newest);
        await(() -> shown(root, newest) != null);
        androidx.fragment.app.FragmentManager lists = page.getSupportFragmentManager().findFragmentByTag("0").getChildFragmentManager();

        launcher.Launch.tap(shown(root, newest));
        await(() -> lists.findFragmentByTag("1") != null && lists.findFragmentByTag("1").isVisible());
        assertTrue(lists.findFragmentByTag("0").isHidden());

        launcher.Launch.tap(shown(root, page.getString(R.string.fan3_hottest)));
        await(() -> lists.findFragmentByTag("0").isVisible());
        assertTrue(lists.findFragmentByTag("1").isHidden());
    }
}
