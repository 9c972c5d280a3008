package com.iqiyi.mall.fanfan.ui.activity.starmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: manage the followed stars. A tap on a star makes it the current one and closes the page; an
 * unfollow (confirmed) drops the star on the server and the server's next star becomes the
 * current one; the last star can't be unfollowed (a tip, no request).
 */
@RunWith(RobolectricTestRunner.class)
public class FFStarManagerActivityTest extends FanApiTestBase {

    private final List<ActivityController<FFStarManagerActivity>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<FFStarManagerActivity> c : opened) {
            c.pause().stop().destroy();
        }
        UserInfoGetter.getInstance().clear();
    }

    /** The ids of the signed-in user's followed stars, as the server holds them. */
    static List<String> followed() throws InterruptedException {
        StarListResp[] got = {null};
        new StarMgrPresenter().getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp list) {
                got[0] = list;
            }

            @Override
            public void returnFollowStarListFailed(String msg) {
                got[0] = new StarListResp();
            }
        });
        await(() -> got[0] != null);
        List<String> ids = new ArrayList<>();
        if (got[0].starList != null) {
            for (StarInfo star : got[0].starList) {
                ids.add(star.starId);
            }
        }
        return ids;
    }

    /** Opens the page and waits for its list (laid out as a frame would). */
    private RecyclerView open(int rows) throws InterruptedException {
        ActivityController<FFStarManagerActivity> c = Robolectric.buildActivity(FFStarManagerActivity.class).setup();
        opened.add(c);
        RecyclerView list = c.get().findViewById(R.id.rv_stars);
        await(() -> {
            View root = c.get().getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return list.getChildCount() == rows;
        });
        return list;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_star_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aTappedStarBecomesCurrentAndAnUnfollowedOneHandsOverToTheNext() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-manager");
        SearchPresenter.followStar("1001");
        SearchPresenter.followStar("1002");
        long end = System.currentTimeMillis() + 10000;
        while (followed().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        UserInfoGetter.getInstance().setStarId("1001");

        RecyclerView list = open(2);
        launcher.Launch.tap(row(list, "周一然").findViewById(R.id.container));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertEquals("1002", UserInfoGetter.getInstance().getStarId());
        assertTrue(opened.get(0).get().isFinishing());

        list = open(2);
        launcher.Launch.tap(row(list, "周一然").findViewById(R.id.btn_unfollow));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        ShadowDialog.getLatestDialog().findViewById(com.iqiyi.mall.common.R.id.common_dialog_right_btn).performClick();
        RecyclerView shown = list;
        await(() -> shown.getAdapter().getItemCount() == 1);
        assertEquals("[1001]", followed().toString());
        assertEquals("1001", UserInfoGetter.getInstance().getStarId());

        // the last star: a tip instead of the unfollow dialog
        launcher.Launch.tap(shown.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_unfollow));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(opened.get(1).get().getString(R.string.one_star_tips),
                ((TextView) tip.findViewById(com.iqiyi.mall.common.R.id.common_dialog_content)).getText().toString());
        assertEquals("[1001]", followed().toString());
        assertFalse(opened.get(1).get().isFinishing());
    }

    /** The title bar's back arrow, tapped, closes the page (as on every page of the base layout). */
    @Test
    public void theBackArrowClosesThePage() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-manager-back");
        ActivityController<FFStarManagerActivity> c = Robolectric.buildActivity(FFStarManagerActivity.class).setup();
        opened.add(c);
        launcher.Launch.tap(c.get().findViewById(R.id.iv_back));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertTrue(c.get().isFinishing());
    }

    /** "Add a star" opens the star search from this page: skipping it (no star found) comes back here, not to main. */
    @Test
    public void addOpensTheSearchWhoseSkipComesBackHere() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-manager-add");
        ActivityController<FFStarManagerActivity> c = Robolectric.buildActivity(FFStarManagerActivity.class).setup();
        opened.add(c);
        launcher.Launch.tap(c.get().findViewById(R.id.tv_add_star));
        android.content.Intent[] search = new android.content.Intent[1];
        await(() -> (search[0] = org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity()) != null);
        assertEquals(com.iqiyi.mall.fanfan.ui.activity.FFSearchActivity.class.getName(), search[0].getComponent().getClassName());

        ActivityController<com.iqiyi.mall.fanfan.ui.activity.FFSearchActivity> s =
                Robolectric.buildActivity(com.iqiyi.mall.fanfan.ui.activity.FFSearchActivity.class, search[0]).setup();
        View skip = s.get().findViewById(R.id.tv_skip);
        launcher.Launch.tap(skip); // the intro: on to the form
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        launcher.Launch.tap(skip); // no star found: back to the manager
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertTrue(s.get().isFinishing());
        assertEquals(null, org.robolectric.Shadows.shadowOf(s.get()).getNextStartedActivity());
        s.pause().stop().destroy();
    }
}
