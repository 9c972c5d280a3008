package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.iqiyi.mall.common.base.FFH5PageActivity;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: privacy pages. The settings screen's privacy row (open while logged out) opens the privacy
 * page, whose user-agreement row opens the agreement in the app's H5 page; the permission rows show
 * whether the phone granted each and open the phone's settings of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FFPrivacyActivityTest extends FanApiTestBase {

    /** The activity the given one started next, by an ARouter route (its interceptor runs on its own thread). */
    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 250 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theAgreementOpensFromThePrivacyPage() throws Exception {
        FFSettingActivity settings = Robolectric.buildActivity(FFSettingActivity.class).setup().get();
        settings.findViewById(R.id.item_privacy).performClick();
        Intent privacy = nextStarted(settings);
        assertEquals(FFPrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        FFPrivacyActivity page = Robolectric.buildActivity(FFPrivacyActivity.class, privacy).setup().get();
        TextView agreement = page.findViewById(R.id.item_user_protocol).findViewById(R.id.tv_key);
        assertEquals(page.getString(R.string.user_agreement), agreement.getText().toString());
        page.findViewById(R.id.item_user_protocol).performClick();
        Intent h5 = nextStarted(page);
        assertEquals(FFH5PageActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("https://www.app.example/common/loginProtocol.html", h5.getStringExtra("param"));
    }

    /** By taps on the launcher's phone: the camera row's 去设置 opens the phone's settings of the app, where the camera is allowed. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePermissionRowsShowTheGrantAndOpenThePhonesSettings() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        launcher.Launch.run(new Intent(app, FFPrivacyActivity.class).toUri(Intent.URI_INTENT_SCHEME), 1,
                "clicktext:" + app.getString(R.string.user_private_setting), "wait:1", "click:item_camera_permission", "wait:1",
                "clicktext:CAMERA：未允许", "back", "wait:1");
        assertEquals(android.content.pm.PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(android.Manifest.permission.CAMERA));
        TextView camera = launcher.Launch.find(null, view -> view.getId() == R.id.item_camera_permission).findViewById(R.id.tv_value);
        assertEquals(app.getString(R.string.opened), camera.getText().toString());
    }
}
