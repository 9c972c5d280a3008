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

import testing.Pictures;

import java.io.File;

/**
 * Job: Weibo super-topic proof (the tip screen opens the album for one screenshot, gifs left out; the
 * chosen screenshot opens on the crop screen with the level tip; "next" crops what the page shows of it
 * and sends the crop to the recognition server, whose answer the page gives: a crop that doesn't show
 * the fan's Weibo name is refused with it; the tip's example row shows the example, which a tap closes).
 */
@RunWith(RobolectricTestRunner.class)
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
