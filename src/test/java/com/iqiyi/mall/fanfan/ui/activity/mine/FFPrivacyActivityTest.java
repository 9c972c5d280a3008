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
 * page, whose user-agreement row opens the agreement in the app's H5 page.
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
}
