/*
 * Calls startNativePage directly on a module built over a bare ReactApplicationContext, with no
 * JsBridge. Two page ids are registered in a CallbackRegistry whose callbacks just collect
 * BridgeRequests in lists, and delivery is checked before and after both are removed.
 */
package com.velreren.qyreact.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.velreren.qyreact.event.BridgeRequest;
import com.velreren.qyreact.event.CallbackRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** JS asks for a native page: the request reaches only the container registered under its id. */
@RunWith(RobolectricTestRunner.class)
public class StartNativePageModuleTest {

    @Test
    public void startNativePageReachesTheRegisteredContainerOnly() {
        List<BridgeRequest> page1 = new ArrayList<>();
        List<BridgeRequest> page2 = new ArrayList<>();
        CallbackRegistry registry = new CallbackRegistry();
        registry.addCallback("page-1", page1::add);
        registry.addCallback("page-2", page2::add);

        StartNativePageModule module = new StartNativePageModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        JavaOnlyMap params = JavaOnlyMap.of("action", "orderPay", "orderId", "42");
        // A promise with no callbacks: the test only checks that this same object travels in the
        // request.
        PromiseImpl promise = new PromiseImpl(null, null);
        module.startNativePage("page-1", params, promise);

        assertEquals(1, page1.size());
        assertEquals(0, page2.size());
        BridgeRequest request = page1.get(0);
        // Kind 1 marks this request; ThemeModuleTest expects the same value for its theme request.
        assertEquals(1, request.getKind());
        assertEquals("orderPay", request.getParams().getString("action"));
        assertSame(promise, request.getPromise());

        registry.removeCallback("page-1", null);
        registry.removeCallback("page-2", null);
        module.startNativePage("page-1", params, promise);
        // After removal the same call reaches no list: page-1 keeps its single earlier request,
        // and the registry has no entry left for page-1.
        assertEquals(1, page1.size());
        assertNull(registry.getCallbacks().get("page-1"));
    }
}
