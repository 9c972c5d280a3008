/*
 * Checks the prize viewer in two cases. An award posted through the real API is loaded by its
 * schedule id, found by its text and liked, and the like lands in the server's row. With the API
 * pointed at a port where nothing listens, the page ends on the default error text instead. Each
 * test builds the activity through setup with the schedule id in a param bundle and tears it down
 * at the end.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Job: the prize viewer. A schedule's award shows its title; the heart likes it on the server. */
@RunWith(RobolectricTestRunner.class)
public class FFPrizeBrowseActivityTest extends FanApiTestBase {

    @Test
    public void anAwardIsShownAndLiked() throws Exception {
        AddContentReq add = new AddContentReq();
        // Category 4 marks an award; the schedule id is a fixed string that the page is then
        // opened on.
        add.category = "4";
        add.starId = "1001";
        add.scheduleId = "s-prize-view";
        add.desc = "最佳应援站";
        AddContentReq.ResourceBean picture = new AddContentReq.ResourceBean();
        picture.type = "1";
        picture.url = "http://127.0.0.1:" + server.port() + "/files/prize.jpg";
        add.res = new ArrayList<>();
        add.res.add(picture);
        FFNetApiManager.getInstance().getApi(FFNetApi.class).addContent(add).execute();
        // The newest row of the server's contents table is the award just added; its likes and
        // likers are read after the tap.
        JsonObject award = server.fan().table("contents").get(server.fan().table("contents").size() - 1).getAsJsonObject();

        UserInfoGetter.getInstance().setUserAuthCookie("cookie-prize");
        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", "s-prize-view");
        ActivityController<FFPrizeBrowseActivity> controller = Robolectric.buildActivity(FFPrizeBrowseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFPrizeBrowseActivity.class).putExtra("param", param)).setup();
        View root = controller.get().getWindow().getDecorView();
        await(() -> shown(root, "最佳应援站") != null);
        assertEquals("最佳应援站", ((TextView) shown(root, "最佳应援站")).getText().toString());

        View like = root.findViewById(R.id.iv_like);
        like.performClick();
        // The like reaches the server asynchronously, so the row is polled until its likes count
        // reaches 1.
        await(() -> "1".equals(award.get("likes").getAsString()));
        assertTrue(award.getAsJsonArray("likers").contains(new com.google.gson.JsonPrimitive("cookie-prize"))); // this user's like
        controller.pause().stop().destroy();
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void awardsThatCannotLoadShowTheError() throws Exception {
        // Port 1 refuses connections, so the awards request fails at once rather than hanging. The
        // clients are dropped after the property is set, so that new clients pick up this base
        // url.
        System.setProperty("api.base.url", "http://127.0.0.1:1/"); // nothing listens there
        dropApiClients();
        Bundle param = new Bundle();
        param.putString("KEY_SCHEDULE_ID", "s-prize-view");
        ActivityController<FFPrizeBrowseActivity> controller = Robolectric.buildActivity(FFPrizeBrowseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FFPrizeBrowseActivity.class).putExtra("param", param)).setup();
        View root = controller.get().getWindow().getDecorView();
        // The expected text is read from the app's own string resource, so the check holds
        // whatever that resource says.
        String error = controller.get().getString(R.string.error_msg_default);
        await(() -> shown(root, error) != null);
        assertNotNull(shown(root, error)); // not a blank page under an endless loading
        controller.pause().stop().destroy();
    }
}
