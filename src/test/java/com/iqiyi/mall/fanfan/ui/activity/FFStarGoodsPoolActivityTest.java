/*
 * For each seeded star, a 108 target parsed by TargetParser starts FFStarGoodsPoolActivity. The
 * test builds that activity from the captured intent and waits until a view with the goods title
 * appears on a page laid out 1080 by 4000 pixels. It then taps the nearest clickable ancestor of
 * that view, captures the ProductDetailActivity intent and checks that the product page shows the
 * same title. The helper next serves both starts: it reads the application's started intents
 * before the goods page exists, and the goods page's own afterwards.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iqiyi.iqmall.activity.ProductDetailActivity;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.fanfan.FanApiTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Job: the star goods page. A 108 target opens the star's goods pool, which lists the fans' goods
 * the server holds; a goods opens its product page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the launcher's phone, on whose page star 1001's second goods card shows
public class FFStarGoodsPoolActivityTest extends FanApiTestBase {

    /**
     * The fixed 1080x4000 exact size gives cards far below a phone screen's height real positions,
     * so a goods lower in the list can still be found by its text.
     */
    private static View shownOnTallPage(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return find(root, text);
    }

    /**
     * Each poll drains every pending started intent, skipping those with no component or another
     * class. If several match, the last one drained is kept.
     */
    private static Intent next(android.app.Activity from, Class<?> target) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            // With from null the application's record is read, because parseTarget is given the
            // application context and the start is recorded there.
            for (Intent i; (i = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    : shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Each seeded star's fans' goods card opens the product of its title (star 1001's presale album too). */
    @Test
    public void theStarsGoodsAreListedAndOneOpensItsProductPage() throws Exception {
        opensTheProductOfItsTitle("1001", "巡演T恤");
        opensTheProductOfItsTitle("1001", "签名专辑预售");
        opensTheProductOfItsTitle("1002", "应援灯牌");
    }

    /**
     * One full pass runs for each title: parse the target, open the pool, find the card, tap it,
     * and open and check the product page.
     */
    private void opensTheProductOfItsTitle(String starId, String goodsTitle) throws Exception {
        // bizId 108 selects the star goods route, and bizParams carries the star whose goods the
        // pool lists.
        Target target = new Gson().fromJson("{\"bizId\":\"108\",\"bizParams\":{\"starId\":\"" + starId + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent open = next(null, FFStarGoodsPoolActivity.class);
        ActivityController<FFStarGoodsPoolActivity> controller = Robolectric.buildActivity(FFStarGoodsPoolActivity.class, open).setup();
        View root = controller.get().getWindow().getDecorView();
        View[] goods = new View[1];
        await(() -> (goods[0] = shownOnTallPage(root, goodsTitle)) != null);

        View item = goods[0];
        // The matched view holds only the title text and has no listener of its own. Climbing
        // parents reaches the card that handles the tap.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        launcher.Launch.tap(item);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        Intent product = next(controller.get(), ProductDetailActivity.class);
        ActivityController<ProductDetailActivity> page = Robolectric.buildActivity(ProductDetailActivity.class, product).setup();
        View[] title = new View[1]; // the goods' own page, under the card's title
        await(() -> (title[0] = shown(page.get().getWindow().getDecorView(), goodsTitle)) != null);
        // goodsTitle is the failure message, so a failing run names which goods did not open.
        assertEquals(goodsTitle, true, title[0] != null);
        // Both activities are torn down before the next title's pass builds fresh ones.
        page.destroy();
        controller.pause().stop().destroy();
    }
}
