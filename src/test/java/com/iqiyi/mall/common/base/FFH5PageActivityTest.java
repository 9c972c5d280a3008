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
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.iqiyi.mall.common.util.notify.NotificationUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import java.net.URLEncoder;

/**
 * Job: H5 pages. A 201 target opens the hybrid page on its URL; the page's imall:// links reach the
 * native bridge: a share link opens the share sheet, a back link steps back through the page's
 * history, a back-to-native link closes the page; a login
 * link opens the login and the login reloads the page's URL; the share sheet's Weibo hands the page to
 * Weibo and the main page takes the share's end; a pay link opens the cashier on the
 * order; the delete-account page's answer signs the user out; a picture link saves the page's
 * picture to the album or offers it to share; a calendar link writes the reminder to the device's
 * calendar and tells the page.
 */
@RunWith(RobolectricTestRunner.class)
public class FFH5PageActivityTest extends FanApiTestBase {

    private ActivityController<FFH5PageActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.destroy();
    }

    /** The hybrid page opened on a page of the stand-in server, by a 201 target. */
    private WebView openPage() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/h5/act.html";
        Target target = new com.google.gson.Gson().fromJson("{\"bizId\":\"201\",\"bizParams\":{\"url\":\"" + url + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(FFH5PageActivity.class, opened[0]).setup();
        return controller.get().findViewById(R.id.container_wv);
    }

    /** The hybrid page made again (the phone turned) holds one web page, on its URL. */
    @Test
    public void aPageMadeAgainHoldsOneWebPage() throws Exception {
        openPage();
        controller.recreate();
        int pages = 0;
        for (androidx.fragment.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof H5PageFragment) pages++;
        }
        assertEquals(1, pages);
        WebView web = controller.get().findViewById(R.id.container_wv);
        assertEquals("http://127.0.0.1:" + server.port() + "/h5/act.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The page following one of its imall:// links. */
    private static boolean link(WebView web, String target) throws Exception {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode(target, "UTF-8"));
    }

    @Test
    public void loginLinkOpensTheLoginAndTheLoginReloadsThePage() throws Exception {
        WebView web = openPage();
        String back = "http://127.0.0.1:" + server.port() + "/h5/act.html?loggedIn=1";
        assertTrue(link(web, "{\"bizId\":\"10002\",\"bizParams\":{\"refreshUrl\":\"" + back + "\"}}"));
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("org.velreren.android.video.ui.account.lite.LiteAccountActivity", login.getComponent().getClassName());
        assertEquals(10, login.getIntExtra("actionid", 0));
        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGIN_NOTIFY);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(back, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theDeleteAccountPagesAnswerSignsTheUserOut() throws Exception {
        com.iqiyi.mall.common.config.UserInfoGetter.getInstance().setUserAuthCookie("cookie-leaving");
        WebView web = openPage();
        String done = "shop-h5://mobile/h5_main_site/security?deleteAccountSuccess=1";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done));
        assertTrue(!com.iqiyi.mall.common.config.UserInfoGetter.getInstance().hasLogin());
    }

    @Test
    public void payLinkOpensTheCashierOnTheOrder() throws Exception {
        WebView web = openPage();
        assertTrue(link(web, "{\"bizId\":\"10004\",\"bizParams\":{\"orderId\":\"ord-9\",\"partner\":\"fanfan_mall\"}}"));
        ShadowActivity.IntentForResult cashier = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertTrue(cashier.intent.getComponent().getClassName().endsWith(".QYCommonPayActivity"));
        assertEquals(1000, cashier.requestCode);
        assertEquals("ord-9", cashier.intent.getData().getQueryParameter("partner_order_no"));
        assertEquals("fanfan_mall", cashier.intent.getData().getQueryParameter("partner"));
    }

    /** The page's file field: the picture picked in the chooser is what the page gets. */
    @Test
    public void aPicturePickedForThePageReachesIt() throws Exception {
        WebView web = openPage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.net.Uri[][] got = {null};
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(controller.get()).getNextStartedActivityForResult();
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(controller.get()).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);
    }

    @Test
    public void pictureLinksSaveThePictureAndOfferItsShare() throws Exception {
        WebView web = openPage();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM");
        album.mkdirs();  // the phone's album folder

        assertTrue(link(web, "{\"bizId\":\"10014\",\"bizParams\":{\"imageType\":\"3\",\"base64Img\":\"" + base64 + "\"}}"));
        // the toast comes once the picture is written
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已成功到相册 "));
        File saved = album.listFiles()[0];
        assertEquals("已成功到相册 " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);

        assertTrue(link(web, "{\"bizId\":\"10013\",\"bizParams\":{\"imageType\":\"3\",\"base64Img\":\"" + base64 + "\"}}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the picture, made into a file, is shared to QQ as a picture (req_type 5): QQ answers that it is missing
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_qq).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        String failed = ShadowToast.getTextOfLatestToast();
        assertTrue(failed, failed.contains("imageLocalUrl=" + new File(web.getContext().getExternalCacheDir(), "zy_shareimage.jpg").getPath()));
        assertTrue(failed, failed.contains("req_type=5"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void calendarLinkWritesTheReminderAndTellsThePage() throws Exception {
        testing.Calendar calendar = testing.Calendar.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        WebView web = openPage();
        assertTrue(link(web, "{\"bizId\":\"10016\",\"bizParams\":{\"type\":\"1\",\"title\":\"开售提醒\",\"startTime\":\"1800000000000\",\"endTime\":\"1800003600000\"}}"));
        assertEquals("开售提醒", calendar.tables.get("events").get(0).getAsString("title"));
        assertEquals(3L, (long) calendar.tables.get("reminders").get(0).getAsLong("minutes"));
        assertEquals("javascript:subscribeCallback(1)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void targetOpensThePageAndItsLinksReachTheBridge() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/h5/rules.html";
        Target target = new com.google.gson.Gson().fromJson("{\"bizId\":\"201\",\"bizParams\":{\"url\":\"" + url + "\"}}", Target.class);
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(), target);
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(FFH5PageActivity.class.getName(), opened[0].getComponent().getClassName());

        controller = Robolectric.buildActivity(FFH5PageActivity.class, opened[0]).setup();
        FFH5PageActivity page = controller.get();
        WebView web = page.findViewById(R.id.container_wv);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        String share = "{\"bizId\":\"10003\",\"bizParams\":{\"title\":\"Summer tour\",\"url\":\"" + url + "\"}}";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode(share, "UTF-8")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // to Weibo: the sheet hands the page to the Weibo app and closes; the main page takes the share's end
        Object[][] ended = {null};
        NotificationUtil.NotificationCenterDelegate seen = (id, args) -> ended[0] = args;
        NotificationUtil.getInstance().addObserver(seen, R.id.EVENT_ID_FINISH_SHARE);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the sheet is laid out
        android.view.View wb = ShadowDialog.getLatestDialog().findViewById(R.id.tv_wb);
        launcher.Launch.tap(wb); // a finger's tap on 微博
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await(() -> ended[0] != null);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        NotificationUtil.getInstance().removeObserver(seen, R.id.EVENT_ID_FINISH_SHARE);
        ActivityController<FFMainActivity> main = Robolectric.buildActivity(FFMainActivity.class).setup();
        main.get().didReceivedNotification(R.id.EVENT_ID_FINISH_SHARE, ended[0]);
        main.destroy();

        // back to the last web page: a page with history steps back and stays open
        shadowOf(web).pushEntryToHistory(url);  // the page went on to its second step
        shadowOf(web).pushEntryToHistory(url + "?step=2");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode("{\"bizId\":\"10006\"}", "UTF-8"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!page.isFinishing());

        String back = "{\"bizId\":\"10005\"}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "imall://app.example/fanfan?target=" + URLEncoder.encode(back, "UTF-8"));
        assertTrue(page.isFinishing());
    }
}
