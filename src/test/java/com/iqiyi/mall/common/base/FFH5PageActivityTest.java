package com.iqiyi.mall.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/**
 * Job: H5 pages. A 201 target opens the hybrid page on its URL; the page's imall:// links reach the
 * native bridge: a share link opens the share sheet, a back-to-native link closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FFH5PageActivityTest extends FanApiTestBase {

    @Test
    public void targetOpensThePageAndItsLinksReachTheBridge() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/h5/rules.html";
        Target target = new com.google.gson.Gson().fromJson("{\"bizId\":\"201\",\"bizParams\":{\"url\":\"" + url + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(FFH5PageActivity.class.getName(), opened[0].getComponent().getClassName());

        FFH5PageActivity page = Robolectric.buildActivity(FFH5PageActivity.class, opened[0]).setup().get();
        WebView web = page.findViewById(R.id.container_wv);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        String share = "{\"bizId\":\"10003\",\"bizParams\":{\"title\":\"Summer tour\",\"url\":\"" + url + "\"}}";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode(share, "UTF-8")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        String back = "{\"bizId\":\"10005\"}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode(back, "UTF-8"));
        assertTrue(page.isFinishing());
    }
}
