package com.iqiyi.mall.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: target dispatch (bizId 120 opens another app by its URL; a target short of what its page needs opens nothing). */
@RunWith(RobolectricTestRunner.class)
public class TargetParserTest {

    private static Target target(String bizId) {
        Target target = new Target();
        target.setBizId(bizId);
        target.setBizParams(target.new BizParams());
        return target;
    }

    @Test
    public void anotherAppOpensByItsUrlAndAnIncompleteTargetOpensNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Target app = target("120");
        app.getBizParams().setUrl("weibo://detail?id=1");
        assertTrue(TargetParser.getInstance().parseTarget(activity, app));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weibo://detail?id=1", view.getDataString());

        assertFalse(TargetParser.getInstance().parseTarget(activity, target("120")));
        TargetParser.getInstance().parseTarget(activity, target("106"));
        assertFalse(TargetParser.getInstance().parseTarget(activity, new Target()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
