package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import launcher.Launch;

/**
 * Job: guard card page. Its 分享 opens the share sheet, whose 微博 hands the card to the phone's Weibo app (its stand-in)
 * and shows Weibo's answer; its close button closes the page, by taps; on the launcher's phone its 保存图片, storage
 * allowed, puts the card in the phone's gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class FFGuardCardActivityTest extends FanApiTestBase {

    @Test
    public void shareOpensTheSheetAndCloseClosesThePage() throws Exception {
        ActivityController<FFGuardCardActivity> controller = Robolectric.buildActivity(FFGuardCardActivity.class).setup();
        FFGuardCardActivity page = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.Launch.tap(page.findViewById(R.id.bt_guardcard_share));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        // 微博: the card goes to the phone's Weibo app, whose answer the page shows
        testing.Weibo.install(page);
        launcher.Launch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_wb));
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(page).getNextStartedActivity();
        Activity weibo = Robolectric.buildActivity(testing.Weibo.class, new Intent(asked)).create().get();
        shadowOf(page).receiveResult(asked, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        launcher.Launch.tap(page.findViewById(R.id.btn_guardcard_close));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        controller.destroy();
    }

    @Test
    public void saveAllowedPutsTheCardInTheGallery() throws Exception {
        Launch.run(new Intent(RuntimeEnvironment.getApplication(), FFGuardCardActivity.class).toUri(Intent.URI_INTENT_SCHEME), 2,
                "click:bt_guardcard_save", "clicktext:允许", "wait:2");
        StringBuilder gallery = new StringBuilder();
        try (Cursor pictures = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (pictures.moveToNext()) {
                gallery.append(pictures.getString(0)).append(' ');
            }
        }
        assertTrue(gallery.toString(), gallery.toString().matches(".*/Pictures/fanfan_guard_card_\\d+\\.png .*"));
    }
}
