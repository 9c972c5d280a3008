/*
 * Robolectric tests of the star chooser sheet, run against the base class's server. Both tests
 * record each ActivityController they build in `opened`; the @After hook pauses, stops and
 * destroys each one and then clears the UserInfoGetter singleton. open() builds the sheet and
 * forces a 1080x1920 measure and layout on every poll until the grid holds the expected number of
 * cells. It then idles the main looper 400 ms for the slide-in. The first test follows two stars
 * and makes 1001 current; picking the other star's cell must make 1002 current, and the third cell
 * must start FFStarManagerActivity. The second test points the API at a dead port and expects the
 * sheet to finish.
 */
package com.iqiyi.mall.fanfan.ui.activity.starmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: choose a star. The sheet lists the followed stars and a "more" cell; a star becomes the
 * current one; "more" opens the star manager.
 */
@RunWith(RobolectricTestRunner.class)
public class FFStarChooseActivityTest extends FanApiTestBase {

    /**
     * Holds every sheet a test opened, so close() can tear each one down even after a failed
     * assertion.
     */
    private final List<ActivityController<FFStarChooseActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        // Each controller is pause, stop and destroy in order, so the activities leave the resumed
        // state cleanly.
        for (ActivityController<FFStarChooseActivity> c : opened) {
            c.pause().stop().destroy();
        }
        UserInfoGetter.getInstance().clear();
    }

    /**
     * Reads the followed list from the server through the manager test's helper, so the loop below
     * can wait for both follows to land.
     */
    private static int followedCount() throws InterruptedException {
        return FFStarManagerActivityTest.followed().size();
    }

    /**
     * `cells` counts the followed stars plus the "more" cell; two followed stars give 3.
     */
    private FFStarChooseActivity open(int cells) throws InterruptedException {
        ActivityController<FFStarChooseActivity> c = Robolectric.buildActivity(FFStarChooseActivity.class).setup();
        opened.add(c);
        RecyclerView grid = c.get().findViewById(R.id.rv_stars);
        // A RecyclerView only creates its children during layout, so each poll runs a full measure
        // and layout pass before counting them.
        await(() -> {
            View root = c.get().getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return grid.getChildCount() == cells;
        });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // the sheet slides in
        return c.get();
    }

    @Test
    public void aChosenStarBecomesCurrentAndMoreOpensTheManager() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-choose");
        SearchPresenter.followStar("1001");
        SearchPresenter.followStar("1002");
        // followStar is asynchronous. The loop allows up to 10 s for both follows to reach the
        // server; open(3) below depends on it.
        long end = System.currentTimeMillis() + 10000;
        while (followedCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Star 1001 is current, so picking the other star must visibly switch the current id.
        UserInfoGetter.getInstance().setStarId("1001");

        FFStarChooseActivity sheet = open(3);
        RecyclerView grid = sheet.findViewById(R.id.rv_stars);
        View chosen = null;
        // Finds the cell whose name text matches; if none matches, `chosen` stays null and the tap
        // below throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("周一然".contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_star_name)).getText())) {
                chosen = grid.getChildAt(i);
            }
        }
        launcher.Launch.tap(chosen.findViewById(R.id.container));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        // "1002" proves that the matched cell belonged to the other star, not the current one.
        assertEquals("1002", UserInfoGetter.getInstance().getStarId());

        sheet = open(3);
        grid = sheet.findViewById(R.id.rv_stars);
        // Index 2 is the third cell, the "more" cell that follows the two stars.
        launcher.Launch.tap(grid.getChildAt(2).findViewById(R.id.container));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        // An effectively final copy, so the lambda below can capture the second sheet.
        FFStarChooseActivity from = sheet;
        Intent[] manager = new Intent[1];
        await(() -> (manager[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(FFStarManagerActivity.class.getName(), manager[0].getComponent().getClassName());
    }

    @Test
    public void aListThatCannotLoadClosesTheSheet() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-choose");
        System.setProperty("api.base.url", "http://127.0.0.1:1/"); // nothing listens there
        dropApiClients();
        ActivityController<FFStarChooseActivity> c = Robolectric.buildActivity(FFStarChooseActivity.class).setup();
        opened.add(c);
        // A list that cannot load must make the sheet finish.
        await(c.get()::isFinishing);
        assertTrue(c.get().isFinishing()); // not left on the empty dimmed mask
    }
}
