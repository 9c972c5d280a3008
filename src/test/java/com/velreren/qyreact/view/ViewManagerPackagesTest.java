/*
 * Robolectric tests that build view managers on a React context taken from a JsBridge and check
 * what they create. The Config registers the four native map and array shadows and instruments the
 * RN bridge package, so the native-backed collections work in tests. One test collects every
 * manager from six packages into a name-to-view-class map and compares the whole map. The other
 * drives the image manager with two sized sources and checks which one its controller requests
 * after layout.
 */
package com.velreren.qyreact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;
import com.velreren.qyreact.view.gif.GifPackage;
import com.velreren.qyreact.view.image.ExtendedReactImageView;
import com.velreren.qyreact.view.image.ImagePackage;
import com.velreren.qyreact.view.image.QYReactImageManager;
import com.velreren.qyreact.view.pulltorefresh.PullToRefreshPackage;
import com.velreren.qyreact.view.recyclerlistview.RecyclerListViewPackage;
import com.velreren.rn.gradienttext.GradientTextPackage;
import com.velreren.rntablayout.TabLayoutPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** Job: RN views. The packages the host lists register the view managers JS asks for by name, and each creates its view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class ViewManagerPackagesTest {

    @Test
    public void packagesRegisterTheViewManagersUnderTheirJsNamesAndEachCreatesItsView() throws Exception {
        // a running RN instance's context (its UI manager dispatches the views' events)
        ReactApplicationContext context = new JsBridge(RuntimeEnvironment.getApplication(),
                ReactHostManager.createReactHost(RuntimeEnvironment.getApplication(), true)).getContext();
        ThemedReactContext themed = new ThemedReactContext(context, RuntimeEnvironment.getApplication());
        // A TreeMap keeps the entries sorted by name, so package order does not matter. A name
        // registered twice keeps only the view class put last.
        Map<String, String> views = new TreeMap<>();
        for (ReactPackage reactPackage : Arrays.asList(new GifPackage(), new ImagePackage(), new PullToRefreshPackage(),
                new RecyclerListViewPackage(), new GradientTextPackage(), new TabLayoutPackage())) {
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                // Every argument except the themed context is null, and only the simple class name
                // is kept, so a view subclass with a different name would not match.
                views.put(manager.getName(), manager.createView(themed, null, null, null).getClass().getSimpleName());
            }
        }
        // The six packages must yield nine name-to-class pairs, so some packages register more
        // than one manager.
        Map<String, String> expected = new TreeMap<>();
        expected.put("RNGifView", "ReactGifView");
        expected.put("QYRNImageView", "ExtendedReactImageView");
        expected.put("QYPullToRefreshLayout", "ReactPullToRefreshLayout");
        expected.put("ReactRefreshHeader", "RefreshHeaderView");
        expected.put("QYReactRecyclerView", "ReactRecyclerView");
        expected.put("QYReactCellView", "ReactCellView");
        expected.put("QYRNGradientTextView", "GradientTextView");
        expected.put("TabLayout", "TabLayoutView");
        expected.put("TabViewPager", "ReactViewPager");
        // Whole-map equality fails on a missing name, an extra name, or a different view class.
        assertEquals(expected, views);
    }

    @Test
    public void blurredImageOfSeveralSourcesRequestsTheOneThatFitsTheViewSize() throws Exception {
        ReactApplicationContext context = new JsBridge(RuntimeEnvironment.getApplication(),
                ReactHostManager.createReactHost(RuntimeEnvironment.getApplication(), true)).getContext();
        ThemedReactContext themed = new ThemedReactContext(context, RuntimeEnvironment.getApplication());
        // The manager is built directly rather than through its package, so the test can hold it
        // by its concrete type.
        QYReactImageManager manager = new QYReactImageManager();
        ExtendedReactImageView view = (ExtendedReactImageView) manager.createView(themed, null, null, null);
        String small = "https://img.example.com/poster_100.jpg";
        String fitting = "https://img.example.com/poster_400.jpg";

        // src is an array of sources, each with its own width and height, set together with
        // blurMode.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("blurMode", "cinema", "src", JavaOnlyArray.of(
                JavaOnlyMap.of("uri", small, "width", 100.0, "height", 100.0),
                JavaOnlyMap.of("uri", fitting, "width", 400.0, "height", 400.0)))));
        // Laying out at 400 by 400 gives the size the source is chosen against. The 400 source
        // matches it exactly, while the 100 source is a quarter of each side.
        view.layout(0, 0, 400, 400);

        // the controller names the request it was built with
        assertTrue(String.valueOf(view.getController()).contains(fitting));
    }
}
