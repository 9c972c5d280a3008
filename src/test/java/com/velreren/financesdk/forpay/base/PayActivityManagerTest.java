/*
 * Both tests drive the PayActivityManager singleton directly with plain FragmentActivity
 * instances. Every listener call and every code and message from the static BindCardRequests
 * callback go into one list, whose text is then compared.
 */
package com.velreren.financesdk.forpay.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The finance SDK host's events: 1-4 go to the activity's own handler, 9 ends the flow with code 1
 * and the token, 10 with -199; both finish every SDK activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityManagerTest {

    @Test
    public void eventsReachTheirHandlerAndNineAndTenEndTheFlow() {
        final List<String> results = new ArrayList<>();
        BindCardRequests.codeMessageCallback = (code, msg) -> results.add(code + ":" + msg);
        PayActivityManager manager = PayActivityManager.getInstance();
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager.addActivity(first);
        manager.addActivity(second);
        manager.addListener(first, 1, data -> results.add("event1"));

        // The listener was added for first only, so this dispatch from second records nothing, and
        // the list ends up with a single event1.
        manager.dispatchEvent(second, 1, null);
        manager.dispatchEvent(first, 1, null);
        manager.setToken("tok");
        manager.dispatchEvent(first, 9, null);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());

        // Event 10 still reports after event 9 has finished both activities, and its message is
        // empty, so the list reads event1, then 1:tok, then -199: with nothing after the colon.
        manager.dispatchEvent(first, 10, null);
        assertEquals("[event1, 1:tok, -199:]", results.toString());
    }

    /** An activity's handlers go with its destroy, also after the flow's end finished it and emptied the list. */
    @Test
    public void aDestroyedActivityGetsNoMoreEvents() {
        final List<String> results = new ArrayList<>();
        PayActivityManager manager = PayActivityManager.getInstance();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager.addActivity(activity);
        manager.addListener(activity, 1, data -> results.add("event1"));
        manager.finishAllActivities();
        // removeActivity after finishAllActivities must still drop the handlers registered for the
        // activity; otherwise event 1 below would record event1.
        manager.removeActivity(activity);
        manager.dispatchEvent(activity, 1, null);
        assertEquals("[]", results.toString());
    }
}
