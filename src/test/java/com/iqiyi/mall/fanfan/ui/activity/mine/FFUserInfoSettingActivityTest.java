package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import launcher.Launch;

/**
 * Job: edit profile. The page shows the signed-in user's profile; a nickname typed in is saved when
 * the keyboard closes; an album picture, once the system's crop page has cropped it, is uploaded to
 * the cloud upload server and its address saved as the avatar. Reopened, the page shows both.
 * By taps on the launcher's phone (我的 → the user's name → the avatar): the storage permission allowed,
 * the phone's picker's picture, or the camera's photo, cropped by the phone's crop app, becomes the avatar
 * that Mine shows; refused twice, the app says how to allow it.
 */
@RunWith(RobolectricTestRunner.class)
public class FFUserInfoSettingActivityTest extends FanApiTestBase {
    private ActivityController<FFUserInfoSettingActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.destroy();
        UserInfoGetter.getInstance().clear();
        AppConfig.getInstance().setPassportInputBoxEnable("1"); // its default: later tests edit a profile too
    }

    private FFUserInfoSettingActivity open() throws InterruptedException {
        if (controller != null) controller.destroy();
        controller = null;
        controller = Robolectric.buildActivity(FFUserInfoSettingActivity.class).setup();
        EditText nickname = controller.get().findViewById(R.id.et_nickname);
        await(() -> nickname.getText().length() > 0);
        return controller.get();
    }

    /** The host's soft keyboard opening and closing over the page (the window's visible frame shrinks, then grows back). */
    private static void keyboard(Activity page, boolean open) {
        View root = page.getWindow().getDecorView();
        root.layout(0, 0, root.getWidth(), root.getHeight() + (open ? 2000 : -2000));
        page.findViewById(R.id.et_nickname).getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /** The device's media store as the crop page uses it: a row per picture, its file under DATA, deleted by DATA. */
    public static class MediaStoreHost extends android.content.ContentProvider {
        private final java.util.Map<String, String> files = new java.util.LinkedHashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(files.size() + 1));
            files.put(row.toString(), new File(getContext().getFilesDir(), row.getLastPathSegment() + "-" + values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME)).getPath());
            return row;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri.toString())) cursor.addRow(new Object[]{files.get(uri.toString())});
            return cursor;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return files.values().removeIf(path -> args != null && path.equals(args[0])) ? 1 : 0;
        }
    }

    @Test
    public void theNicknameAndTheUploadedAvatarAreSaved() throws Exception {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-profile-" + System.nanoTime());
        AppConfig.getInstance().setPassportInputBoxEnable("1");
        FFUserInfoSettingActivity page = open();
        EditText nickname = page.findViewById(R.id.et_nickname);
        assertEquals("新粉丝", nickname.getText().toString());

        keyboard(page, true);
        nickname.setText("夏天的风");
        keyboard(page, false);

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        page.findViewById(R.id.sdv_avatar).performClick();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 1000);
        choices.getChildAt(0).findViewById(R.id.tv_item).performClick();  // the album
        ShadowActivity shadow = shadowOf(page);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // the system's crop page writes the cropped picture to the MediaStore row the app gave it
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped;
        try (android.database.Cursor row = page.getContentResolver().query(out, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            cropped = new File(row.getString(0));
        }
        try (FileOutputStream file = new FileOutputStream(cropped)) {
            file.write(new byte[2048]);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        String files = "http://127.0.0.1:" + server.port() + "/files/";  // where the upload server keeps files
        await(() -> String.valueOf(UserInfoGetter.getInstance().getIcon()).startsWith(files));
        page = open();
        assertEquals("夏天的风", ((EditText) page.findViewById(R.id.et_nickname)).getText().toString());
        assertTrue(UserInfoGetter.getInstance().getIcon(), UserInfoGetter.getInstance().getIcon().startsWith(files));
    }

    /** By taps from Mine, signed in as a new user: to the user info page, its avatar's sheet, then the actions given. */
    private void fromMinesAvatar(String... actions) throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-avatar-" + System.nanoTime());
        AppConfig.getInstance().setPassportInputBoxEnable("1");
        com.iqiyi.mall.common.util.AppPrefs.getInstance().putLong("KEY_FANZHI_AD_START_TIME", System.currentTimeMillis()); // today's home ad seen
        // the sign-in SDK as the app's start sets it up: main's sign-in popup shows, and the user closes it
        signInSdkAsTheAppStarts();
        String[] taps = {"click:tv_cancel", "clicktext:我的", "wait:2", "clicktext:新粉丝", "wait:2", "click:sdv_avatar"};
        String[] all = java.util.Arrays.copyOf(taps, taps.length + actions.length);
        System.arraycopy(actions, 0, all, taps.length, actions.length);
        Launch.run(new Intent(RuntimeEnvironment.getApplication(), FFMainActivity.class).toUri(Intent.URI_INTENT_SCHEME), 3, all);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowReusingBitmapFactory.class) // pictures decode as on a phone
    public void theAlbumsPictureBecomesTheAvatarThatMineShows() throws Exception {
        fromMinesAvatar("clicktext:从相册选择", "clicktext:允许", "clicktext:Screenshot.png", "wait:3", "back", "wait:2");
        String icon = UserInfoGetter.getInstance().getIcon();
        assertTrue(icon, icon.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
        SimpleDraweeView mine = (SimpleDraweeView) Launch.find(null, view -> view.getId() == R.id.sdv_avatar);
        assertTrue(String.valueOf(mine.getController()).contains(icon));
        // the avatar's address answers the uploaded picture, the page's 300 x 300 crop of the screenshot, and Mine shows it
        android.graphics.Bitmap picture;
        try (java.io.InputStream in = new java.net.URL(icon).openStream()) {
            picture = android.graphics.BitmapFactory.decodeStream(in);
        }
        assertEquals(300, picture.getWidth());
        assertEquals(300, picture.getHeight());
        await(() -> mine.getHierarchy().hasImage());
        assertTrue(mine.getHierarchy().hasImage());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theCamerasPhotoBecomesTheAvatar() throws Exception {
        fromMinesAvatar("clicktext:拍照", "clicktext:允许", "clicktext:拍照", "wait:3");
        String icon = UserInfoGetter.getInstance().getIcon();
        assertTrue(icon, icon.startsWith("http://127.0.0.1:" + server.port() + "/files/"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void storageRefusedTwiceTheAppSaysHowToAllowIt() throws Exception {
        fromMinesAvatar("clicktext:从相册选择", "clicktext:拒绝", "click:sdv_avatar", "clicktext:从相册选择", "clicktext:拒绝");
        android.content.Context app = RuntimeEnvironment.getApplication();
        assertTrue(Launch.find(null, view -> view instanceof android.widget.TextView
                && app.getString(R.string.permission_picture_request).contentEquals(((android.widget.TextView) view).getText())).isShown());
        assertEquals(android.content.pm.PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
