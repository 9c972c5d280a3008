package com.iqiyi.mall.fanfan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.iqiyi.mall.fanfan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: create a fan station (the page opens WeChat, when it is installed, to follow the station's account). */
@RunWith(RobolectricTestRunner.class)
public class FFCreateEarthActivityTest {

    @Test
    public void weChatOpensOnlyWhenInstalled() {
        FFCreateEarthActivity activity = Robolectric.buildActivity(FFCreateEarthActivity.class).setup().get();
        activity.findViewById(R.id.btn_launch_wechat_app).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        activity.findViewById(R.id.btn_launch_wechat_app).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }
}
