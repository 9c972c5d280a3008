package org.velreren.basecore.widget.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.dialog.MsgDialogActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.basecore.imageloader.fresco.ShadowReusingBitmapFactory;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import passport.ui.dialog.PassportDialogs;

/**
 * The one-, three-button and question alerts as the passport screens show them: each shows its texts,
 * a tapped button reports to its caller and closes the alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonAlertDialogsTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void primaryDeviceMessageShowsAOneButtonAlertThatClosesThePage() {
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        String body = "{\"biz_params\":{\"biz_sub_id\":177,\"biz_params\":{\"msg\":\"Primary device changed\"}}}";
        ActivityController<MsgDialogActivity> controller =
                Robolectric.buildActivity(MsgDialogActivity.class, new Intent().putExtra("body", body)).setup();
        opened.add(controller);
        idle();

        OneButtonAlertDialog dialog = (OneButtonAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Primary device changed", dialog.getMessageView().getText().toString());
        assertEquals(View.GONE, dialog.getCancelButton().getVisibility());
        dialog.getConfirmButton().performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void threeButtonAlertReportsTheMiddleChoice() {
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        opened.add(controller);
        final List<String> clicks = new ArrayList<>();
        ThreeButtonAlertDialog dialog = (ThreeButtonAlertDialog) PassportDialogs.showThreeButtonDialog(controller.get(),
                "", "Too many tries", "Choose how to go on", "Retry", "Find password", "Cancel",
                v -> clicks.add("top"), v -> clicks.add("center"), v -> clicks.add("bottom"));
        idle();

        assertTrue(dialog.isShowing());
        assertEquals("Choose how to go on", dialog.getMessageView().getText().toString());
        assertEquals("Retry", dialog.getConfirmButton().getText().toString());
        assertEquals("Find password", dialog.getNeutralButton().getText().toString());
        assertEquals("Cancel", dialog.getCancelButton().getText().toString());
        // Outside the maker's own app the alert gets its fixed colours.
        assertEquals(0xFF00B32D, dialog.getConfirmButton().getCurrentTextColor());

        dialog.getNeutralButton().performClick();
        idle();
        assertEquals("[center]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logOffQuestionAnswersOnlyTheConfirmation() {
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        // the passport SDK's functions and UI hooks, as the app's start sets them (PassportBootstrap)
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig()).setUiApi(new PassportUiHandler()).build(), null, true);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        opened.add(controller);
        final List<Object> answers = new ArrayList<>();
        Callback<Object> callback = new Callback<Object>() {
            @Override
            public void onSuccess(Object result) {
                answers.add("ok");
            }
        };

        PassportHelper.showLogOffDialog(controller.get(), callback);
        idle();
        QuestionAlertDialog first = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.getCancelButton().performClick();
        idle();
        assertFalse(first.isShowing());
        assertTrue(answers.isEmpty());

        PassportHelper.showLogOffDialog(controller.get(), callback);
        idle();
        QuestionAlertDialog second = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
        second.getConfirmButton().performClick();
        idle();
        assertEquals("[ok]", answers.toString());
    }

    @Test
    @Config(shadows = ShadowReusingBitmapFactory.class)
    public void logOffAlertPictureComesFromTheBaseUrlSetting() throws Exception {
        // a picture server on this machine, and the app's base-URL setting pointed at it
        Bitmap source = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        final List<String> asked = Collections.synchronizedList(new ArrayList<>());
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, png.size());
            png.writeTo(ex.getResponseBody());
            ex.close();
        });
        pictures.start();
        System.setProperty("api.base.url", "http://127.0.0.1:" + pictures.getAddress().getPort() + "/");
        try {
            QyContext.setAppContext(ApplicationProvider.getApplicationContext());
            AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                    .setFunctions(new DefaultPassportConfig()).setUiApi(new PassportUiHandler()).build(), null, true);
            // the image loader as PassportBootstrap sets it up (Fresco back end)
            ImageLoaderManager.init(new ImageLoaderConfig.Builder(ApplicationProvider.getApplicationContext()).setFrescoEnabled(true).build());
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            opened.add(controller);

            PassportHelper.showLogOffDialog(controller.get(), null);
            QuestionAlertDialog dialog = (QuestionAlertDialog) ShadowDialog.getLatestDialog();
            for (int i = 0; i < 1000 && !(dialog.getIconImage().getDrawable() instanceof BitmapDrawable); i++) {
                idle();
                Thread.sleep(20);
            }
            assertEquals("[/common/20200922/4919fb0ddf894a8588b850b81f245fa0.png]", asked.toString());
            assertEquals(6, ((BitmapDrawable) dialog.getIconImage().getDrawable()).getBitmap().getWidth());
        } finally {
            System.clearProperty("api.base.url");
            pictures.stop(0);
        }
    }
}
