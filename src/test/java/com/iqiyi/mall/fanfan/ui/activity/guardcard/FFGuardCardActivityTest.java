package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import launcher.Launch;

/**
 * Job: guard card page. Its 分享 opens the share sheet, whose 微博 hands the card to the phone's Weibo app (its stand-in)
 * and shows Weibo's answer; its close button closes the page, by taps; on the launcher's phone its 保存图片, storage
 * allowed, puts the card in the phone's gallery. A guard's card shows the star's picture and the user's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class FFGuardCardActivityTest extends FanApiTestBase {
    @After
    public void signOut() {
        UserInfoGetter.getInstance().clear();
    }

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

    /** By taps, the seeded fan station (13900000004), signed in, puts the album's picture as its avatar (我的 → its name →
     *  the avatar), then guards its star (the star tab → 守护): the card shows the star's seeded picture and that
     *  avatar, and 保存图片 saves the card drawn with them. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowReusingBitmapFactory.class) // pictures decode as on a phone
    public void theCardShowsTheStarsPictureAndTheNewAvatar() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie(signIn("13900000004", "Station123"));
        com.iqiyi.mall.fanfan.net.FFNetApiManager.getInstance().getApi(com.iqiyi.mall.fanfan.net.FFNetApi.class)
                .followStar(new com.iqiyi.mall.fanfan.beans.StarSearchReq.FollowReq("1001")).execute(); // its star, followed
        UserInfoGetter.getInstance().setStarId("1001");
        signInSdkAsTheAppStarts();
        Launch.run(new Intent(RuntimeEnvironment.getApplication(), FFMainActivity.class).toUri(Intent.URI_INTENT_SCHEME), 3,
                "click:tv_cancel", "clicktext:我的", "wait:2", "clicktext:新粉丝", "wait:2", "click:sdv_avatar",
                "clicktext:从相册选择", "clicktext:允许", "clicktext:Screenshot.png", "wait:3", "back", "wait:2",
                "tap:180,610", "wait:2", "clicktext:守护", "wait:3", "click:bt_guardcard_save", "wait:2"); // the star tab
        String avatar = UserInfoGetter.getInstance().getIcon(); // the picture the user uploaded
        assertTrue(avatar, avatar.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        String star = "";  // the star's picture, as the seed holds it
        for (JsonElement s : JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/seed.json")),
                java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("stars")) {
            star = "1001".equals(s.getAsJsonObject().get("starId").getAsString()) ? s.getAsJsonObject().get("avatar").getAsString() : star;
        }
        SimpleDraweeView starPic = (SimpleDraweeView) Launch.find(null, view -> view.getId() == R.id.sdv_guardcard_star_pic);
        SimpleDraweeView userAvatar = (SimpleDraweeView) Launch.find(null, view -> view.getId() == R.id.sdv_guardcard_user_avatar);
        assertTrue(String.valueOf(starPic.getController()), String.valueOf(starPic.getController()).contains("http://127.0.0.1:" + server.port() + star));
        assertTrue(String.valueOf(userAvatar.getController()).contains(avatar));
        await(() -> starPic.getHierarchy().hasImage() && userAvatar.getHierarchy().hasImage());
        assertTrue(starPic.getHierarchy().hasImage() && userAvatar.getHierarchy().hasImage());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast()); // 保存图片: the card is drawn with them
    }
}
