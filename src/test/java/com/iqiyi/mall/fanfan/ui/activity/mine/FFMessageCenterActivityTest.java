package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.addschedule.FFScheduleDetailActivity;
import com.iqiyi.mall.fanfan.ui.activity.browsecontent.FFBrowseContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: the message centre. The "mine" page lists the likes of the user's posts and the notice page
 * the announcements, as the server holds them; a like opens the liked content, a tap on a notice's
 * "see" opens its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class FFMessageCenterActivityTest extends FanApiTestBase {

    /** The list row (the recycler's child) that holds the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Intent next(Activity from, Class<?> target) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void settle(View root) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            shown(root, "");
            root.draw(canvas);
        }
    }

    @Test
    public void aLikeOpensTheLikedContentAndANoticeItsSchedule() throws Exception {
        ActivityController<FFMessageCenterActivity> controller = Robolectric.buildActivity(FFMessageCenterActivity.class).setup();
        FFMessageCenterActivity page = controller.get();
        View root = page.getWindow().getDecorView();
        View[] like = new View[1];
        await(() -> (like[0] = shown(root, "小星星赞了你的吐槽")) != null);
        rowOf(like[0]).performClick();
        Intent content = next(page, FFBrowseContentActivity.class);
        assertEquals("s-77", content.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        assertEquals("c-77", content.getBundleExtra("param").getString("KEY_CONTENT_ID"));

        page.findViewById(R.id.tv_notify).performClick();
        View[] notice = new View[1];
        await(() -> (notice[0] = shown(root, "欢迎来到粉丝站")) != null);
        settle(root); // the pager's slide to the notices, drawn as a phone draws it
        launcher.Launch.tap(find(rowOf(shown(root, "欢迎来到粉丝站")), page.getString(R.string.fan3_to_see))); // a finger on the notice's "see"
        Intent schedule = next(page, FFScheduleDetailActivity.class);
        assertEquals("s-welcome", schedule.getBundleExtra("param").getString("KEY_SCHEDULE_ID"));
        controller.pause().stop().destroy();
    }
}
