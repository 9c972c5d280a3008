package com.iqiyi.iqmall.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: product detail. A 105 target opens the goods page; a signed-in user adds the goods to the
 * cart (its only SKU, which the SKU sheet takes at once) and the server's cart holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest extends FanApiTestBase {

    @Test
    public void goodsAreAddedToTheCart() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-7");
        Target target = new Gson().fromJson("{\"bizId\":\"105\",\"bizParams\":{\"item\":\"2001\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, opened[0]).setup().get();
        View addCart = page.findViewById(R.id.tv_add_cart);
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.mRV);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_buy_enable).getVisibility());

        // one SKU only: the sheet adds it at once, without asking
        addCart.performClick();
        await(() -> server.fan().table("cart").size() > 0);
        JsonObject line = server.fan().table("cart").get(0).getAsJsonObject();
        assertEquals("20011", line.get("skuId").getAsString());
        assertEquals(1, line.get("num").getAsInt());
    }
}
