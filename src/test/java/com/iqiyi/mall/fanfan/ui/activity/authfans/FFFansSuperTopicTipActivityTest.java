package com.iqiyi.mall.fanfan.ui.activity.authfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.iqmall.views.photodraweeview.PhotoDraweeView;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;
import com.iqiyi.mall.fanfan.photoalbum.app.album.AlbumActivity;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;

import launcher.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import testing.Pictures;
import testing.ShadowTextBitmap;

import java.io.File;
import java.time.Duration;

/**
 * Job: Weibo super-topic proof (the tip screen opens the album for one screenshot, gifs left out; the
 * chosen screenshot opens on the crop screen with the level tip; "next" crops what the page shows of it
 * and sends the crop to the recognition server, whose answer the page gives: a crop that doesn't show
 * the fan's Weibo name is refused with it; the tip's example row shows the example, which a tap closes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReusingBitmapFactory.class, ShadowTextBitmap.class}) // the phone's pictures decode, and show their text
public class FFFansSuperTopicTipActivityTest extends FanApiTestBase {

    @Test
    public void theAlbumOffersTheScreenshotAndHandsItOn() throws Exception {
        // the device's pictures: one screenshot and one gif
        File screenshot = Pictures.shoot("shot.png");
        Pictures.shoot("fun.gif");
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // the rules page opens the proof for the fan's own Weibo name and the rule's level
        AuthFormData.getInstance().setScreenName("夏天的风");
        AuthFormData.getInstance().setChaohuaLevel("2");
        Intent tipIntent = new Intent(RuntimeEnvironment.getApplication(), FFFansSuperTopicTipActivity.class).putExtra("param", "1");
        ActivityController<FFFansSuperTopicTipActivity> tipController = Robolectric.buildActivity(FFFansSuperTopicTipActivity.class, tipIntent).setup();
        FFFansSuperTopicTipActivity tip = tipController.get();

        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(tip.findViewById(R.id.fl_container));
        shadowOf(Looper.getMainLooper()).idle();
        Intent albumIntent = shadowOf(tip).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_recycler);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(album.findViewById(R.id.album_done).isEnabled());

        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(grid.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.findViewById(R.id.album_done).isEnabled());
        Launch.tap(album.findViewById(R.id.album_done));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());

        Intent cropIntent = nextStarted();
        assertEquals(FFFansSuperTopicCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        AlbumFile shot = cropIntent.getBundleExtra("param").getParcelable("key_album_file");
        assertEquals(screenshot.getPath(), shot.getPath());
        ActivityController<FFFansSuperTopicCropActivity> crop = Robolectric.buildActivity(FFFansSuperTopicCropActivity.class, cropIntent).setup();
        assertEquals(crop.get().getString(R.string.fans_auth_tag21), ((TextView) crop.get().findViewById(R.id.tv_crop_tip)).getText().toString());
        File sent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fanfanCrop.jpg");
        Launch.tap(crop.get().findViewById(R.id.tv_next));
        String refused = crop.get().getString(R.string.fans_auth_tag23, "夏天的风");
        await(() -> refused.equals(lastToast()));
        assertEquals(refused, lastToast());
        // the crop sent: the page's width, 0.6 of it high
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), size);
        int width = crop.get().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, size.outWidth);
        assertEquals((int) (width * 0.6), size.outHeight);
        crop.destroy();

        Launch.tap(tip.findViewById(R.id.ll_view_example));
        Intent exampleIntent = nextStarted();
        assertEquals("1", exampleIntent.getStringExtra("param"));
        ActivityController<FFFansSuperTopicViewExampleActivity> example = Robolectric.buildActivity(FFFansSuperTopicViewExampleActivity.class, exampleIntent).setup();
        Launch.tap(example.get().findViewById(R.id.iv));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(example.get().isFinishing());
        example.destroy();
        tipController.destroy();
    }

    /**
     * Star 1002's level proof by taps, each step from the one screenshot the phone's gallery holds (the text it shows
     * is its text chunk): the super-topic page's screenshot names the star, so the level's tip page opens; a level
     * screenshot with the fan's Weibo name below the rule's level is refused by the page; one at a higher level meets
     * the rule on the server, and the page closes.
     */
    @Test
    public void theLevelProofPassesAtTheRulesLevelOnly() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-topic-level");
        AuthFormData.getInstance().setFansGroupId("1002");
        AuthFormData.getInstance().setRuleType("2");
        AuthFormData.getInstance().setStarName("周一然");
        AuthFormData.getInstance().setScreenName("夏天的风");
        AuthFormData.getInstance().setChaohuaLevel("2");
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        File low = Pictures.shoot("low.png", "周一然超话", "夏天的风", "超话等级 1级");
        Intent topicTip = new Intent(RuntimeEnvironment.getApplication(), FFFansSuperTopicTipActivity.class).putExtra("param", "0");
        ActivityController<FFFansSuperTopicCropActivity> topic = cropOf(Robolectric.buildActivity(FFFansSuperTopicTipActivity.class, topicTip).setup().get());
        Launch.tap(topic.get().findViewById(R.id.tv_next));
        Intent levelTip = nextStarted(); // the topic is found: the level's tip page
        assertEquals("1", levelTip.getStringExtra("param"));
        FFFansSuperTopicTipActivity tip = Robolectric.buildActivity(FFFansSuperTopicTipActivity.class, levelTip).setup().get();

        ActivityController<FFFansSuperTopicCropActivity> below = cropOf(tip);
        Launch.tap(below.get().findViewById(R.id.tv_next));
        String refused = below.get().getString(R.string.fans_auth_tag24, "2");
        await(() -> refused.equals(lastToast()));
        assertEquals(refused, lastToast());
        below.destroy();

        low.delete();
        new File(Pictures.folder().getParentFile(), "fanfanCrop.jpg").delete(); // the page's crop, which the gallery lists too
        Pictures.shoot("high.png", "周一然超话", "夏天的风", "超话等级 5级");
        ActivityController<FFFansSuperTopicCropActivity> level = cropOf(tip);
        Launch.tap(level.get().findViewById(R.id.tv_next));
        await(level.get()::isFinishing);
        assertTrue(level.get().isFinishing());
        boolean met = false;
        for (com.google.gson.JsonElement state : server.fan().table("ruleStates")) {
            met |= state.toString().equals("{\"user\":\"cookie-topic-level\",\"starId\":\"1002\",\"type\":\"2\"}");
        }
        assertTrue(met);
        UserInfoGetter.getInstance().clear();
    }

    /** The crop page of the one screenshot the album offers, chosen by taps from the tip page, once its picture shows. */
    private static ActivityController<FFFansSuperTopicCropActivity> cropOf(FFFansSuperTopicTipActivity tip) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(tip.findViewById(R.id.fl_container));
        shadowOf(Looper.getMainLooper()).idle();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(tip).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(((RecyclerView) album.findViewById(R.id.album_recycler)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(album.findViewById(R.id.album_done));
        ActivityController<FFFansSuperTopicCropActivity> crop = Robolectric.buildActivity(FFFansSuperTopicCropActivity.class, nextStarted()).setup();
        crop.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // a shown window's drawee loads
        PhotoDraweeView photo = crop.get().findViewById(R.id.pdv_show);
        await(() -> photo.getHierarchy().hasImage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it has faded in
        return crop;
    }

    /** The page started next by an ARouter route (its interceptor runs on its own thread). */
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
