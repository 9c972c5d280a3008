/*
 * Drives the image viewer through the screens around it. The first test signs in, opens a product
 * page from a parsed target, picks a size on the buy sheet, taps the sheet's picture, and then
 * builds the viewer from the intent that tap started. The second test builds the viewer directly
 * on one server picture. Both tests make the window visible before waiting on picture loads, and
 * they idle the main looper after each tap so posted work runs. Both controllers are kept in
 * fields so the After method can destroy whichever ones were built.
 */
package com.iqiyi.iqmall.fanfan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.iqiyi.iqmall.activity.ProductDetailActivity;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import launcher.Launch;

/**
 * Job: image viewer. The SKU sheet's picture opens the viewer on the goods' pictures (the goods'
 * own, then one a size), at the chosen size's picture with its caption, each picture loaded from the server;
 * it pages through the rest. Its 更多 sheet's 保存图片 puts the picture shown in the phone's gallery, and its 关闭
 * closes it, by taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReusingBitmapFactory.class) // the host decodes pictures as a phone does (Fresco reuses its bitmaps)
public class ImageBrowseActivityTest extends FanApiTestBase {
    /**
     * Set only by the first test; null otherwise, which is why the teardown checks it before
     * destroying.
     */
    private ActivityController<ProductDetailActivity> product;
    private ActivityController<ImageBrowseActivity> viewer;

    /**
     * Destroys the viewer before the product page it was opened from, then clears the auth cookie
     * the first test sets, so no later test starts signed in.
     */
    @After
    public void close() {
        if (viewer != null) viewer.destroy();
        if (product != null) product.destroy();
        UserInfoGetter.getInstance().clear();
    }

    /**
     * Polls up to 500 rounds, about ten seconds of sleeps, for the next activity started on the
     * application. Each round first idles the main looper so a start posted there can happen. It
     * returns null if nothing was started in that time.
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

    @Test
    public void opensAtTheChosenSizesPictureAndPages() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-viewer");
        // Parsing the target starts the product page as an intent rather than an activity, so the
        // next line fetches that intent and builds the activity from it.
        TargetParser.getInstance().parseTarget(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{bizId:'105',bizParams:{item:'2002'}}", Target.class));
        product = Robolectric.buildActivity(ProductDetailActivity.class, nextStarted()).setup();
        androidx.recyclerview.widget.RecyclerView list = product.get().findViewById(R.id.mRV);
        // The buy button is tapped only after the list has rows, that is, once the product's data
        // has reached the page.
        await(() -> list.getAdapter().getItemCount() > 0);
        launcher.Launch.tap(product.get().findViewById(R.id.tv_buy_now));
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((androidx.fragment.app.DialogFragment) product.get().getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG")).getDialog().getWindow().getDecorView();
        // The first SKU row's tag layout holds the sizes in order; child 0 is the size named M, as
        // the caption check below confirms.
        ViewGroup sizes = ((ViewGroup) sheet.findViewById(R.id.ll_sku_container)).getChildAt(0).findViewById(R.id.mtl_sku);
        launcher.Launch.tap(sizes.getChildAt(0));  // M
        shadowOf(Looper.getMainLooper()).idle();
        launcher.Launch.tap(sheet.findViewById(R.id.sdv_icon));

        Intent opened = nextStarted();
        assertEquals(ImageBrowseActivity.class.getName(), opened.getComponent().getClassName());
        viewer = Robolectric.buildActivity(ImageBrowseActivity.class, opened).setup();
        ViewPager pager = viewer.get().findViewById(R.id.vp_image);
        TextView index = viewer.get().findViewById(R.id.tv_index);
        // Page 0 holds the goods' own picture and the sizes' pictures follow, so choosing the
        // first size lands on item 1. The label is one-based, giving 2 of 3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", index.getText().toString());
        assertEquals("M", opened.getStringArrayListExtra("TEXT_LIST").get(1));
        // the window shows (a drawee in a hidden window never asks for its picture): each page's picture loads
        viewer.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            com.facebook.drawee.view.DraweeView<com.facebook.drawee.generic.GenericDraweeHierarchy> photo = page.findViewById(R.id.pdv_photo);
            // Waiting for either an image or the failure view means a failed load ends the wait
            // and is reported by the next assertion rather than by a timeout.
            await(() -> photo.getHierarchy().hasImage() || page.findViewById(R.id.cl_failure).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, page.findViewById(R.id.cl_failure).getVisibility());
        }

        pager.setCurrentItem(2);
        // Checked with no idle in between, so the index label must update synchronously on the
        // page change.
        assertEquals("3 / 3", index.getText().toString());
    }

    private View shown(String text) {
        return Launch.find(viewer.get(), view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    @Test
    public void itsSheetSavesThePictureToTheGalleryAndItsButtonCloses() throws Exception {
        // Backs the MediaStore authority with a provider the test can query, so the saved
        // picture's row can be read back below.
        Robolectric.setupContentProvider(testing.Pictures.class, MediaStore.AUTHORITY);
        // The write permission is granted in advance, so saving does not stop to request it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String picture = "http://127.0.0.1:" + server.port() + "/img/tee.png";
        viewer = Robolectric.buildActivity(ImageBrowseActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putStringArrayListExtra("IMAGE_LIST", new ArrayList<>(List.of(picture)))).setup();
        viewer.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // the window manager shows it
        // Up to 100 rounds, each advancing the main looper by 100 ms and sleeping 20 ms, until
        // Fresco reports a cache file for the picture. After the last round the test goes on
        // regardless.
        for (int i = 0; i < 100 && com.iqiyi.mall.common.util.FrescoUtil.getBitmapCachePath(picture).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the picture is fetched as shown, and kept
            Thread.sleep(20);
        }

        Launch.tap(shown("更多"));
        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(shown("保存图片"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        try (Cursor gallery = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            gallery.moveToFirst();
            // The saved file must be a numerically named jpg under DCIM/fanfan; the actual path is
            // the failure message.
            assertTrue(gallery.getString(0), gallery.getString(0).matches(".*/DCIM/fanfan/\\d+\\.jpg"));
        }

        Launch.tap(shown("关闭"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the picture shrinks back, then the page closes
        assertTrue(viewer.get().isFinishing());
    }
}
