package com.iqiyi.mall.fanfan.ui.activity.authfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Job: Weibo super-topic proof (the tip screen opens the album for one screenshot, gifs left out; the
 * chosen screenshot opens on the crop screen with the level tip; "next" crops what the page shows of it
 * and sends the crop to the recognition server, whose answer the page gives: a crop that doesn't show
 * the fan's Weibo name is refused with it; the tip's example row shows the example, which a tap closes).
 */
@RunWith(RobolectricTestRunner.class)
public class FFFansSuperTopicTipActivityTest extends FanApiTestBase {

    /** The device's pictures: one screenshot and one gif. */
    public static class Pictures extends testing.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().contains("images")) {
                c.addRow(new Object[]{1L, "/sdcard/DCIM/shot.png", "image/png", 2048L, 1080, 1920});
                c.addRow(new Object[]{2L, "/sdcard/DCIM/fun.gif", "image/gif", 4096L, 200, 200});
            }
            return c;
        }
    }

    @Test
    public void theAlbumOffersTheScreenshotAndHandsItOn() throws Exception {
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        // the rules page opens the proof for the fan's own Weibo name and the rule's level
        AuthFormData.getInstance().setScreenName("夏天的风");
        AuthFormData.getInstance().setChaohuaLevel("2");
        Intent tipIntent = new Intent(RuntimeEnvironment.getApplication(), FFFansSuperTopicTipActivity.class).putExtra("param", "1");
        ActivityController<FFFansSuperTopicTipActivity> tipController = Robolectric.buildActivity(FFFansSuperTopicTipActivity.class, tipIntent).setup();
        FFFansSuperTopicTipActivity tip = tipController.get();

        tip.findViewById(R.id.fl_container).performClick();
        Intent albumIntent = shadowOf(tip).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        RecyclerView grid = album.findViewById(R.id.album_recycler);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertFalse(album.findViewById(R.id.album_done).isEnabled());

        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        assertTrue(album.findViewById(R.id.album_done).isEnabled());
        album.findViewById(R.id.album_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());

        Intent cropIntent = nextStarted();
        assertEquals(FFFansSuperTopicCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        AlbumFile shot = cropIntent.getBundleExtra("param").getParcelable("key_album_file");
        assertEquals("/sdcard/DCIM/shot.png", shot.getPath());
        ActivityController<FFFansSuperTopicCropActivity> crop = Robolectric.buildActivity(FFFansSuperTopicCropActivity.class, cropIntent).setup();
        assertEquals(crop.get().getString(R.string.fans_auth_tag21), ((TextView) crop.get().findViewById(R.id.tv_crop_tip)).getText().toString());
        File sent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fanfanCrop.jpg");
        sent.getParentFile().mkdirs(); // the phone's pictures folder
        crop.get().findViewById(R.id.tv_next).performClick();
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

        tip.findViewById(R.id.ll_view_example).performClick();
        Intent exampleIntent = nextStarted();
        assertEquals("1", exampleIntent.getStringExtra("param"));
        ActivityController<FFFansSuperTopicViewExampleActivity> example = Robolectric.buildActivity(FFFansSuperTopicViewExampleActivity.class, exampleIntent).setup();
        ((android.view.View) example.get().findViewById(R.id.iv).getParent()).performClick();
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
