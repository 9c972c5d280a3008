/*
 * Each test opens the mall's RN container with openMallHome, which writes a bundle index file and
 * records it in the index field, and then plays the page's JavaScript by calling native modules
 * under the page's unique id. The tests check the started intents, the dialogs or whether the
 * container is finishing. Tests whose answer goes back to JavaScript also install the base bundle
 * and call startJs after opening the page, then read the emitted events through awaitPageEvent.
 * Each test tears down in a fixed order: it destroys its controllers, deletes its bundle files
 * and, if it started the JS bridge, calls stopJs last.
 */
package com.iqiyi.iqmall.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.iqiyi.iqmall.R;
import com.iqiyi.mall.common.rn.RNConfig;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.velreren.qyreact.container.view.QYReactView;
import com.velreren.qyreact.core.BizNames;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;
import com.velreren.qyreact.modules.QYEventModule;
import com.velreren.qyreact.modules.StartNativePageModule;
import com.velreren.qyreact.utils.BundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.context.QyContext;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;

/**
 * The mall's RN container answering its page's native calls: JS calls StartNativePageModule with
 * the page's id, the page's React view (registered under that id) hands the call to the container.
 * orderPay opens the common cashier for the order the page placed (PayModule.pay), whose result
 * opens the pay result page (for the order page 26, closing the container after it), finishPage
 * closes the container, login opens the sign-in page for a signed-out user, and dispatchTarget
 * opens the target's native page (the home target: the main screen); without the mall's bundle
 * the container shows its error view, whose back closes it. The app's route to an RN page
 * (ActivityRouter.startPayResultPage -> /iqmall/IQMALL_REACT_NATIVE_ACTIVITY) opens the container
 * on that page with its parameters. JS shows and hides its page's loading through the event
 * module (QYEventModule). The silent verify (NoFeelingVerifyRequest) without a token answers the
 * page's running JS at once with an empty token. The page's loading dialog, shown as it opens,
 * closes once JS reports it has drawn (componentDidUpdate). An address chosen on its RN page
 * (addressBackToOrderConfirmation) reaches the order confirmation page's JS, and its own page closes.
 * The page's pause reaches its JS (viewWillDisappear) with the page's own params alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class MallReactNativeActivityTest {

    /** The mall bundle's index file, written by openMallHome. */
    private File index;

    /** The RN runtime started as the app starts it, the mall bundle in place, and the mall's home page opened in its container. */
    /** The mall page that the container shows. */
    private static MallReactFragment mallPage(MallReactNativeActivity container) {
        // The fragment sits in iqmall_fl_container. When the mall bundle is missing nothing is
        // added there, so this returns null, as the missing-bundle test asserts.
        return (MallReactFragment) container.getSupportFragmentManager().findFragmentById(R.id.iqmall_fl_container);
    }

    /** An action sent to the native side as the page's JS sends it. */
    private static void fromJs(MallReactFragment page, JavaOnlyMap action) {
        // A fresh module on a new context per call: the call reaches the page through the unique
        // id alone, not through the context. The third argument is passed as null.
        new StartNativePageModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).startNativePage(page.getUniqueID(),
                action, null);
    }

    // QyContext must be set before the bootstrap runs, and the index file must exist before the
    // activity is built, or the container takes its error path. The file holds one minimal module
    // definition. Idling after setup runs posted work so the page fragment is attached before it
    // is looked up.
    private ActivityController<MallReactNativeActivity> openMallHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        index = new File(BundleManager.getInstance(app).getIndexPath(RNConfig.RNMALL_ID, app));
        index.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(index)) {
            out.write("__d(function(){});".getBytes("UTF-8"));
        }
        // The key_pageName extra picks which RN page the container opens.
        Intent open = new Intent(app, MallReactNativeActivity.class).putExtra("key_pageName", RNConfig.HomePage);
        ActivityController<MallReactNativeActivity> controller = Robolectric.buildActivity(MallReactNativeActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The RN base bundle installed too: the mall pages' host starts (its bundle file, deleted after the test). */
    private File installBaseBundle(Application app) throws Exception {
        // Uses the same setup order as openMallHome, but writes the file under the base bundle's
        // id. The caller owns the returned file and deletes it.
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        File base = new File(BundleManager.getInstance(app).getIndexPath(BizNames.baseBizId, app));
        base.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(base)) {
            out.write("__d(function(){});".getBytes("UTF-8"));
        }
        return base;
    }

    /** The mall pages' JS instance runs: the engine's stand-in becomes their host's current React context. */
    private static JsBridge startJs(Application app) throws Exception {
        // Reads the host registered for the mall id, so a mall page must already have been opened.
        // Each caller calls openMallHome first.
        JsBridge js = new JsBridge(app, ReactHostManager.getHost(RNConfig.RNMALL_ID));
        // The React context is reached by reflection on the instance manager's private field, so
        // that events the native side emits go to this bridge.
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(ReactHostManager.getHost(RNConfig.RNMALL_ID).getReactInstanceManager(), js.getContext());
        return js;
    }

    /** The engine's stand-in stops; the pages' host, now without views, is released for later tests. */
    private static void stopJs() throws Exception {
        // Puts the field back to null before asking the registry to drop unused hosts. Callers
        // destroy their containers first so the host has no views left.
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(ReactHostManager.getHost(RNConfig.RNMALL_ID).getReactInstanceManager(), null);
        ReactHostManager.cleanUnusedHosts();
    }

    /** Waits (10 s at most) for the page's event of that action to its JS; the event's params. */
    private static java.util.Map<?, ?> awaitPageEvent(JsBridge js, String action, String uniqueID) {
        // Each round advances the main looper by 100 ms, then scans every recorded event from the
        // start. An event sent before the call therefore still counts. It returns the params of
        // the first event matching both the action and the page's id, or null after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Object event : js.events("")) {
                java.util.Map<?, ?> params = (java.util.Map<?, ?>) ((java.util.Map<?, ?>) event).get("params");
                if (action.equals(((java.util.Map<?, ?>) event).get("action")) && uniqueID.equals(params.get("uniqueID"))) {
                    return params;
                }
            }
        }
        return null;
    }

    @Test
    public void orderPayFromJsOpensTheCashierForThePagesOrderAndFinishPageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactNativeActivity container = controller.get();
        MallReactFragment page = mallPage(container);
        assertNotNull(page.getUniqueID());

        StartNativePageModule js = new StartNativePageModule(new ReactApplicationContext(app));
        // The order's params travel as a JSON string, as JavaScript sends them; partner and order
        // number are expected back as query parameters of the cashier's data URI.
        js.startNativePage(page.getUniqueID(), JavaOnlyMap.of("action", "orderPay",
                "params", "{\"partner\":\"fanfan\",\"partner_order_no\":\"FF9001\"}"), null);

        // No idle is needed first: the cashier must already have been started during the module
        // call.
        Intent cashier = shadowOf(container).getNextStartedActivity();
        assertEquals("com.iqiyi.commoncashier.activity.QYCommonPayActivity", cashier.getComponent().getClassName());
        assertEquals("FF9001", cashier.getData().getQueryParameter("partner_order_no"));
        assertEquals("fanfan", cashier.getData().getQueryParameter("partner"));

        js.startNativePage(page.getUniqueID(), JavaOnlyMap.of("action", "finishPage"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.isFinishing());
        // The controller is taken through pause, stop and destroy before the bundle file is
        // deleted, which leaves no container reading it.
        controller.pause().stop().destroy();
        index.delete();
    }

    @Test
    public void theCashiersResultOpensThePayResultPageAndClosesTheContainer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactNativeActivity container = controller.get();
        MallReactFragment page = mallPage(container);
        // Adds pids and pageId 26 to the order; pids is expected to reach the pay result page, and
        // page 26 makes the container close afterwards.
        fromJs(page, JavaOnlyMap.of("action", "orderPay",
                "params", "{\"partner\":\"fanfan\",\"partner_order_no\":\"FF9002\",\"pids\":\"P200\",\"pageId\":\"26\"}"));
        org.robolectric.shadows.ShadowActivity.IntentForResult cashier = shadowOf(container).getNextStartedActivityForResult();
        // The cashier has to be started for a result under request code 1000.
        assertEquals(1000, cashier.requestCode);

        // the cashier ends as it does on a failed payment (PAY_RESULT_STATE_ERROR)
        shadowOf(container).receiveResult(cashier.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("PAY_RESULT_STATE", 620002));
        // Polls up to 10 s, idling the main looper each round, because the pay result page is not
        // started synchronously with the result.
        Intent open = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (open == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            open = shadowOf(container).getNextStartedActivity();
        }
        assertNotNull(open);
        assertEquals(RNConfig.PayResultPage, open.getStringExtra("key_pageName"));
        assertEquals("P200", open.getBundleExtra("key_params").getString("pids"));
        // The cashier state given above is expected to reach the page as payResult 3.
        assertEquals("3", open.getBundleExtra("key_params").getString("payResult"));
        // One second of main-looper time is allowed for the container to close after the result
        // page has been started.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(container.isFinishing());
        controller.pause().stop().destroy();
        index.delete();
    }

    @Test
    public void loginFromJsOpensTheSignInPageForASignedOutUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactNativeActivity container = controller.get();
        MallReactFragment page = mallPage(container);

        fromJs(page, JavaOnlyMap.of("action", "login"));

        // Nothing in this test signs a user in, so the login action must start the lite account
        // page at once.
        Intent signIn = shadowOf(container).getNextStartedActivity();
        assertNotNull(signIn);
        assertEquals("org.velreren.android.video.ui.account.lite.LiteAccountActivity", signIn.getComponent().getClassName());
        controller.pause().stop().destroy();
        index.delete();
    }

    @Test
    public void thePagesLoadingDialogClosesOnceJsHasDrawn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactFragment page = mallPage(controller.get());
        // The loading dialog is already showing after openMallHome, and it must be the most recent
        // dialog shown.
        android.app.Dialog loading = page.getDialog();
        assertSame(loading, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());

        fromJs(page, JavaOnlyMap.of("action", "componentDidUpdate"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        controller.pause().stop().destroy();
        index.delete();
    }

    @Test
    public void dispatchTargetFromJsOpensTheTargetsNativePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactNativeActivity container = controller.get();
        MallReactFragment page = mallPage(container);

        // Target bizId 1 is expected to open the main screen.
        fromJs(page, JavaOnlyMap.of("action", "dispatchTarget", "params", "{\"bizId\":\"1\"}"));
        // ARouter runs its interceptors off the main thread, then starts the page on it
        Intent open = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (open == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            open = shadowOf(container).getNextStartedActivity();
        }
        assertNotNull(open);
        assertEquals("com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity", open.getComponent().getClassName());
        controller.pause().stop().destroy();
        index.delete();
    }

    @Test
    public void withoutTheMallBundleTheContainerShowsItsErrorViewWhoseBackCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        // The index is deleted after the bootstrap but before the container is built, so the
        // bundle is missing when the container looks for it.
        new File(BundleManager.getInstance(app).getIndexPath(RNConfig.RNMALL_ID, app)).delete();
        Intent open = new Intent(app, MallReactNativeActivity.class).putExtra("key_pageName", RNConfig.HomePage);
        ActivityController<MallReactNativeActivity> controller = Robolectric.buildActivity(MallReactNativeActivity.class, open).setup();
        MallReactNativeActivity container = controller.get();

        assertNull(container.getSupportFragmentManager().findFragmentById(R.id.iqmall_fl_container));
        android.view.View back = container.findViewById(R.id.iv_back);
        assertNotNull(back);
        // performClick runs the back view's listener directly; the container must then be
        // finishing.
        back.performClick();
        assertTrue(container.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAppsPayResultRouteOpensThatPageInTheContainer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.setAppContext(app);
        ReactNativeBootstrap.init(app);
        // This local file shadows the index field, and it is the one deleted at the end.
        File index = new File(BundleManager.getInstance(app).getIndexPath(RNConfig.RNMALL_ID, app));
        index.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(index)) {
            out.write("__d(function(){});".getBytes("UTF-8"));
        }
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Starts the route from a plain activity, so the next started activity is read from that
        // activity's shadow.
        ActivityRouter.startPayResultPage(from, "P100", "success");
        // ARouter runs its interceptors off the main thread, then starts the page on it
        Intent open = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (open == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            open = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(open);
        assertEquals(MallReactNativeActivity.class.getName(), open.getComponent().getClassName());

        // The container is built from the intent the router produced, so the page and its
        // parameters come only from that intent's extras.
        ActivityController<MallReactNativeActivity> controller = Robolectric.buildActivity(MallReactNativeActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MallReactFragment page = mallPage(controller.get());
        android.os.Bundle launch = page.getLaunchOptions();
        // The launch options carry the page name as RNConfig.getPageName maps it, next to the
        // route's pids and payResult.
        assertEquals(RNConfig.getPageName(RNConfig.PayResultPage), launch.getString("pageName"));
        assertEquals("P100", launch.getString("pids"));
        assertEquals("success", launch.getString("payResult"));
        controller.pause().stop().destroy();
        index.delete();
    }

    @Test
    public void verifyWithoutATokenAnswersJsThatItFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Order matters: base bundle, then the mall page, then startJs, which needs the mall host
        // the page registered.
        File base = installBaseBundle(app);
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactFragment page = mallPage(controller.get());
        // the page's JS instance is running and asks for the silent verify
        JsBridge js = startJs(app);
        java.util.Map<String, Object> request = new java.util.HashMap<>();
        request.put("action", "NoFeelingVerifyRequest");
        request.put("params", "{\"verifyToken\":\"\"}");
        // js.post calls the module method as JavaScript would. The action map is converted to a
        // native map first, because the module receives native maps from JavaScript.
        js.post(js.module("StartNativePageModule"), "startNativePage", page.getUniqueID(), Arguments.makeNativeMap(request));

        // the page's answer comes as its event to JS (after the page's 200 ms delay)
        java.util.Map<?, ?> params = awaitPageEvent(js, "noFeelingVerifyResponse", page.getUniqueID());
        // On a timeout the failure message lists every event seen.
        assertNotNull(js.events("").toString(), params);
        assertEquals("", params.get("verifyToken"));
        assertEquals(false, params.get("success"));
        // Files are deleted after the container is destroyed; stopJs comes last so the host it
        // releases has no views.
        controller.pause().stop().destroy();
        index.delete();
        base.delete();
        stopJs();
    }

    @Test
    public void anAddressChosenOnItsPageReachesTheOrderPageAndItsPageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File base = installBaseBundle(app);
        // Writes the mall bundle, sets the index field and registers the mall host, then closes
        // this first container at once.
        openMallHome().pause().stop().destroy();
        ActivityController<MallReactNativeActivity> orderController = Robolectric.buildActivity(MallReactNativeActivity.class,
                new Intent(app, MallReactNativeActivity.class).putExtra("key_pageName", RNConfig.OrderConfirmationPage)).setup();
        // Both containers stay open together; the order page has to be alive to receive the
        // address.
        ActivityController<MallReactNativeActivity> addressController = Robolectric.buildActivity(MallReactNativeActivity.class,
                new Intent(app, MallReactNativeActivity.class).putExtra("key_pageName", RNConfig.AddressDetail)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MallReactFragment orderPage = mallPage(orderController.get());
        MallReactFragment addressPage = mallPage(addressController.get());
        JsBridge js = startJs(app);

        String address = "{\"addressId\":\"A7\",\"city\":\"Beijing\"}";
        java.util.Map<String, Object> chosen = new java.util.HashMap<>();
        chosen.put("action", "addressBackToOrderConfirmation");
        chosen.put("params", address);
        // The action is posted under the address page's id, while the event is awaited under the
        // order page's id.
        js.post(js.module("StartNativePageModule"), "startNativePage", addressPage.getUniqueID(), Arguments.makeNativeMap(chosen));

        java.util.Map<?, ?> params = awaitPageEvent(js, "updateAddress", orderPage.getUniqueID());
        assertNotNull(js.events("").toString(), params);
        // The address reaches the order page as the same JSON string that was sent.
        assertEquals(address, params.get("address"));
        assertTrue(addressController.get().isFinishing());
        assertFalse(orderController.get().isFinishing());
        addressController.pause().stop().destroy();
        orderController.pause().stop().destroy();
        index.delete();
        base.delete();
        stopJs();
    }

    @Test
    public void thePagesPauseReachesJsWithThePagesParamsAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File base = installBaseBundle(app);
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactFragment page = mallPage(controller.get());
        JsBridge js = startJs(app);

        // Only pause is called here; stop and destroy wait until after the event has been checked.
        controller.pause();
        java.util.Map<?, ?> params = awaitPageEvent(js, "viewWillDisappear", page.getUniqueID());
        assertNotNull(js.events("").toString(), params);
        // The event's params must hold exactly these three keys and nothing else.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("pageName", "uniqueID", "ObjectLogicID")), params.keySet());
        controller.stop().destroy();
        index.delete();
        base.delete();
        stopJs();
    }

    // Depth-first search that checks each view before its children; it returns the first React
    // view found, or null when none is found.
    private static QYReactView findReactView(android.view.View view) {
        if (view instanceof QYReactView) {
            return (QYReactView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                QYReactView found = findReactView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void jsShowsAndHidesTheLoadingOfItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MallReactNativeActivity> controller = openMallHome();
        MallReactFragment page = mallPage(controller.get());
        QYReactView view = findReactView(page.getView());
        assertNotNull(view);

        // Before any call the loading view either has not been made or is not attached.
        assertTrue(view.getLoadingView() == null || view.getLoadingView().getParent() == null);
        QYEventModule js = new QYEventModule(new ReactApplicationContext(app));
        js.emitShowLoading(page.getUniqueID(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.getLoadingView());
        // The loading view is attached directly to the React view, not elsewhere in the page.
        assertSame(view, view.getLoadingView().getParent());

        js.emitHideLoading(page.getUniqueID(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // After hiding, the loading view object is kept but detached, so getLoadingView is still
        // non-null here.
        assertNull(view.getLoadingView().getParent());
        controller.pause().stop().destroy();
        index.delete();
    }
}
