package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.ui.fragment.SearchStarFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The star search's other ways out: a name the server holds no star for shows "not found" with the
 * name and offers to apply for a new planet; skip during the intro clip shows the form, and skip there
 * (no star found) opens main on the home feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FFSearchActivityTest extends FanApiTestBase {
    private ActivityController<FFSearchActivity> controller;
    private VideoView clip;

    @Before
    public void openSearch() {
        controller = Robolectric.buildActivity(FFSearchActivity.class).setup();
        clip = controller.get().findViewById(R.id.vv_player);
    }

    @After
    public void closeSearch() {
        controller.pause().stop().destroy();
    }

    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aNameWithNoStarShowsNotFoundAndOffersANewPlanet() throws Exception {
        shadowOf(clip).getOnCompletionListener().onCompletion(null); // the intro clip ends: the form shows
        ((EditText) controller.get().findViewById(R.id.edt_input_name)).setText("无名星");
        launcher.Launch.tap(controller.get().findViewById(R.id.btn_search_earth));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        View failed = controller.get().findViewById(R.id.ll_search_failed);
        await(failed::isShown);
        assertTrue(((TextView) controller.get().findViewById(R.id.tv_sorry_no_find)).getText().toString().endsWith(" 无名星"));

        launcher.Launch.tap(controller.get().findViewById(R.id.btn_apply_for_earth));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertEquals(FFCreateEarthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void turningThePhoneKeepsOneSearchForm() {
        controller.recreate(); // the activity is made anew and its fragment restored
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchStarFragment).count());
    }

    @Test
    public void skipShowsTheFormThenOpensTheHomeFeed() throws Exception {
        View skip = controller.get().findViewById(R.id.tv_skip);
        launcher.Launch.tap(skip); // during the intro clip: on to the form
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertTrue(controller.get().findViewById(R.id.ll_search).isShown());
        launcher.Launch.tap(skip); // no star found: main, on the home feed (tab 0)
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        Intent main = nextStarted();
        assertEquals(FFMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("param"));
        assertTrue(controller.get().isFinishing());
    }
}
