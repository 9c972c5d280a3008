/*
 * Opens IPPoolActivity for card "card7" by putting its id into a "param" bundle, then waits for
 * the list's adapter. It checks the four items: a header string comes first, then the partners.
 * Tapping the first partner row starts FFIpGoodsPoolActivity with KEY_IP_ID "ip1". Once that
 * page's goods list passes two items, the test taps its first cv_left card, which starts the
 * product page for item "2001". nextStarted polls the application's record of started activities
 * between idles of the main looper.
 */
package com.iqiyi.mall.fanfan.ui.activity.IPPools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.FFIpGoodsPoolActivity;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;
import com.iqiyi.mall.fanfan.ui.adapter.IPPool.IPPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: IP pool and IP goods (a home card's IP partners; a partner opens its goods page, whose goods
 * open the product page).
 */
@RunWith(RobolectricTestRunner.class)
public class IPPoolActivityTest extends FanApiTestBase {

    @Test
    public void theCardsPartnersAreListed() throws Exception {
        Bundle param = new Bundle();
        param.putString("KEY_CARD_ID", "card7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPPoolActivity.class).putExtra("param", param);
        ActivityController<IPPoolActivity> controller = Robolectric.buildActivity(IPPoolActivity.class, intent).setup();
        IPPoolActivity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter() != null);
        IPPoolAdapter adapter = (IPPoolAdapter) list.getAdapter();
        // Item 0 carries the header text as its data, and item 1 holds the first partner.
        assertEquals(4, adapter.getItemCount());
        assertEquals("IP 合作伙伴", adapter.mData.get(0).data);
        assertEquals("星河乐队", ((IPPoolBean.IP) adapter.mData.get(1).data).getTitle());

        // The raw ints are passed as measure specs. Their mode bits are zero, which means
        // UNSPECIFIED with sizes 1080 and 1920. Laying out afterwards creates the child views that
        // getChildAt and findViewById need.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Child 1 is the first partner row, placed after the header at child 0.
        launcher.Launch.tap(list.getChildAt(1));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        Intent goodsIntent = nextStarted();
        assertEquals(FFIpGoodsPoolActivity.class.getName(), goodsIntent.getComponent().getClassName());
        assertEquals("ip1", goodsIntent.getBundleExtra("param").getString("KEY_IP_ID"));
        ActivityController<FFIpGoodsPoolActivity> goodsPage = Robolectric.buildActivity(FFIpGoodsPoolActivity.class, goodsIntent).setup();
        RecyclerView goods = goodsPage.get().findViewById(R.id.rv_goods_pool);
        // The test waits for more than two items before laying out, so the goods cards exist when
        // cv_left is looked up.
        await(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 2);
        goods.measure(1080, 1920);
        goods.layout(0, 0, 1080, 1920);
        // findViewById returns the first match in tree order, which is the left card of the first
        // goods row.
        View card = goods.findViewById(R.id.cv_left);
        launcher.Launch.tap(card);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        Intent product = nextStarted();
        assertEquals("com.iqiyi.iqmall.activity.ProductDetailActivity", product.getComponent().getClassName());
        assertEquals("2001", product.getBundleExtra("param").getString("KEY_ITEM_ID"));
        goodsPage.destroy();
        controller.destroy();
    }

    /**
     * Up to 500 rounds of idle, check, then a 20 ms sleep, which is roughly 10 s of sleeping. The
     * looper is idled before each check so that posted clicks and routes run. The method returns
     * null if nothing starts.
     */
    private static Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }
}
