/*
 * Drives the message centre activity against the test server, using the auth cookie held by
 * UserInfoGetter to choose which account each request speaks for. The order of setUserAuthCookie
 * calls therefore decides who posts, who likes, and whose messages the page loads. The first test
 * checks that clicking the like row starts the content browser with the post's ids, and that a
 * notice's "see" link starts a schedule page. The second seeds ten likes, swipes past the list's
 * end and checks that no row is lost. The helpers walk the view tree, drain started intents and
 * settle frames, and signOut clears the cookie after each test.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.ContentLikeReq;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.ui.activity.addschedule.FFScheduleDetailActivity;
import com.iqiyi.mall.fanfan.ui.activity.browsecontent.FFBrowseContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: the message centre. The "mine" page lists the likes of the user's posts (another fan's like
 * arrives there under that fan's name) and the notice page the announcements, as the server holds
 * them; a like opens the liked content, a notice's "see" opens its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class FFMessageCenterActivityTest extends FanApiTestBase {

    /** The list row (the recycler's child) that holds the view. */
    private static View rowOf(View view) {
        // Climbs until the parent is the RecyclerView, so the result is the row the adapter bound.
        // Outside a list the climb does not return null: it ends in an exception at the window's
        // root or at a detached view.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Drains every intent started so far and keeps the last one aimed at target; any others are
     * discarded by the drain.
     */
    private static Intent next(Activity from, Class<?> target) throws InterruptedException {
        // A one-element array, since the lambda may only capture effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Implicit intents, such as action-only ones, have no component and are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    started[0] = i;
                }
            }
            // started[0] survives between polls, so a match drained in an earlier poll still ends
            // the wait.
            return started[0] != null;
        });
        return started[0];
    }

    /** The shown text view whose text holds the part. */
    private static View containing(View view, String part) {
        // Depth-first search in child order that returns the first shown TextView whose text
        // contains part. Layouts never match themselves; only their children are searched.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return view;
        }
        // Re-checking instanceof in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = containing(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @After
    public void signOut() {
        // The cookie is held by the getter's singleton, so it would otherwise carry over into the
        // next test.
        UserInfoGetter.getInstance().clear();
    }

    /**
     * Each of the two passes moves the main looper's clock on by a second so that posted
     * animations finish, then draws the tree. A second pass lets work queued during the first draw
     * run and be drawn too.
     */
    private static void settle(View root) {
        // A phone-sized 1080 x 1920 ARGB_8888 target, 1080 * 1920 * 4 = 8,294,400 bytes.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            shown(root, "");
            root.draw(canvas);
        }
    }

    @Test
    public void aLikeOpensTheLikedContentAndANoticeItsSchedule() throws Exception {
        FFNetApi api = FFNetApiManager.getInstance().getApi(FFNetApi.class);
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-liked"); // the poster
        AddContentReq add = new AddContentReq();
        add.category = "1003";
        add.starId = "1001";
        add.scheduleId = "s-liked";
        add.desc = "返图";
        api.addContent(add).execute();
        // Relies on the contents table appending rows, so its last row is the post just added.
        String contentId = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject().get("id").getAsString();
        // From here on, requests come from the second account.
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-liker"); // another fan, under their name, likes it
        ProfileEntity liker = new ProfileEntity();
        liker.nickname = "追光的人";
        // The nickname is set before the like so that the message is listed under it.
        api.updateProfile(liker).execute();
        ContentLikeReq like = new ContentLikeReq();
        like.contentId = contentId;
        like.status = "1";
        api.contentLike(like).execute();

        // Back to the poster, whose messages include the like.
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-liked");
        ActivityController<FFMessageCenterActivity> controller = Robolectric.buildActivity(FFMessageCenterActivity.class).setup();
        FFMessageCenterActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        View[] message = new View[1];
        // Calls shown on every poll so that rows arriving from the server can appear before the
        // search.
        await(() -> {
            shown(root, "");
            return (message[0] = containing(root, liker.nickname)) != null;
        });
        // Clicks the row rather than the nickname's text, since the row is what the list binds.
        rowOf(message[0]).performClick();
        Intent content = next(page, FFBrowseContentActivity.class);
        // The browse page receives both ids inside the "param" bundle.
        assertEquals("s-liked", content.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        assertEquals(contentId, content.getBundleExtra("param").getString("KEY_CONTENT_ID"));

        page.findViewById(R.id.tv_notify).performClick();
        View[] notice = new View[1];
        // Waits for the notice list to show its first notice's text.
        await(() -> (notice[0] = shown(root, "欢迎来到粉丝站")) != null);
        settle(root); // the pager's slide to the notices, drawn as a phone draws it
        // Looks for "see" only inside that notice's row, so the tap lands on that notice's link.
        launcher.Launch.tap(find(rowOf(shown(root, "欢迎来到粉丝站")), page.getString(R.string.fan3_to_see))); // a finger on the notice's "see"
        String scheduleId = next(page, FFScheduleDetailActivity.class).getBundleExtra("param").getString("KEY_SCHEDULE_ID");
        // The id is not fixed in advance; it passes if any row of the schedules table has it. With
        // an empty table held stays false and the assertion fails.
        boolean held = false; // a schedule the server holds
        for (com.google.gson.JsonElement e : server.fan().table("schedules")) {
            held |= scheduleId.equals(e.getAsJsonObject().get("id").getAsString());
        }
        assertTrue(held);
        controller.pause().stop().destroy();
    }

    /** Exactly a page of likes (10): a finger's swipe past them asks for the next page, which is empty; the likes stay listed. */
    @Test
    public void aFullPageOfLikesStaysListedAfterTheEmptyNextPage() throws Exception {
        FFNetApi api = FFNetApiManager.getInstance().getApi(FFNetApi.class);
        // Ten posts, one page of likes as the method comment says.
        String[] ids = new String[10];
        for (int i = 0; i < ids.length; i++) {
            UserInfoGetter.getInstance().setUserAuthCookie("cookie-liked-ten");
            AddContentReq add = new AddContentReq();
            add.category = "1003";
            add.starId = "1001";
            add.scheduleId = "s-liked-ten";
            add.desc = "返图 " + i;
            api.addContent(add).execute();
            // Each id is read right after its own add, so ids[i] matches post i.
            ids[i] = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject().get("id").getAsString();
        }
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-liker-ten");
        ProfileEntity liker = new ProfileEntity();
        liker.nickname = "十次点赞";
        api.updateProfile(liker).execute();
        // One like per post from the second account gives ten like messages.
        for (String id : ids) {
            ContentLikeReq like = new ContentLikeReq();
            like.contentId = id;
            like.status = "1";
            api.contentLike(like).execute();
        }

        UserInfoGetter.getInstance().setUserAuthCookie("cookie-liked-ten");
        ActivityController<FFMessageCenterActivity> controller = Robolectric.buildActivity(FFMessageCenterActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        View[] message = new View[1];
        await(() -> {
            shown(root, "");
            return (message[0] = containing(root, liker.nickname)) != null;
        });
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) rowOf(message[0]).getParent();
        // Snapshot taken before the swipe, to compare against after the empty page arrives.
        int rows = list.getAdapter().getItemCount(); // a row and a divider a like
        // Four events share the down time t; y moves 900 to 600 to 300 over 150 ms, so the content
        // scrolls up toward the list's end.
        long t = android.os.SystemClock.uptimeMillis(); // a finger's swipe up, at the list's end: the next page
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 540, 900, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 540, 600, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 540, 300, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 540, 300, 0));
        // 100 passes of a 20 ms real sleep plus 20 ms of looper time, about 2 s, for the request
        // thread to answer and its callbacks to run.
        for (int i = 0; i < 100; i++) { // the empty page's answer
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        View empty = root.findViewById(R.id.ll_error);
        // The error view may be absent from the tree or merely hidden; either way it must not
        // show.
        assertTrue(empty == null || !empty.isShown());
        // The same count shows the empty page neither appended nor cleared rows.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertTrue(containing(list, liker.nickname) != null);
        controller.pause().stop().destroy();
    }
}
