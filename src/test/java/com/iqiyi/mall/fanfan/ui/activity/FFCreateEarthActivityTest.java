package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.util.ImageSaver;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: create a fan station (the page opens WeChat, when it is installed, to follow the station's account; its QR code is saved). */
@RunWith(RobolectricTestRunner.class)
public class FFCreateEarthActivityTest {

    @Test
    public void weChatOpensOnlyWhenInstalled() {
        FFCreateEarthActivity activity = Robolectric.buildActivity(FFCreateEarthActivity.class).setup().get();
        launcher.Launch.tap(activity.findViewById(R.id.btn_launch_wechat_app));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        launcher.Launch.tap(activity.findViewById(R.id.btn_launch_wechat_app));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    /** The station's QR code is saved to the pictures folder from its long-press dialog. */
    @Test
    public void theQrCodeIsSavedToThePictures() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.android.controller.ActivityController<FFCreateEarthActivity> controller =
                Robolectric.buildActivity(FFCreateEarthActivity.class).setup();
        FFCreateEarthActivity activity = controller.get();
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        activity.findViewById(R.id.iv_wechat_code).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_wechat_code).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "fanfan_wechat_code.png");
        long end = System.currentTimeMillis() + 10000;
        while (saved.length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(true, saved.length() > 0);
        controller.destroy();
    }

    /** A save whose copy fails leaves no empty picture behind, so the next save of that picture is written. */
    @Test
    public void aFailedSaveDoesNotBlockTheNextSaveOfThatPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getExternalCacheDir(), "fanfan_station_code.png");
        Uri uri = Uri.parse(source.getAbsolutePath());
        // The source is not written yet, so this copy fails after the picture file was made.
        new ImageSaver(context, uri).execute().get(10, TimeUnit.SECONDS);

        byte[] picture = "station code".getBytes("UTF-8");
        Files.write(source.toPath(), picture);
        new ImageSaver(context, uri).execute().get(10, TimeUnit.SECONDS);

        File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), source.getName());
        assertEquals(picture.length, saved.length());
    }
}
