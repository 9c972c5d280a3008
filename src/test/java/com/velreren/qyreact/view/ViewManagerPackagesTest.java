package com.velreren.qyreact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.velreren.qyreact.view.gif.GifPackage;
import com.velreren.qyreact.view.image.ImagePackage;
import com.velreren.qyreact.view.pulltorefresh.PullToRefreshPackage;
import com.velreren.qyreact.view.recyclerlistview.RecyclerListViewPackage;
import com.velreren.rn.gradienttext.GradientTextPackage;
import com.velreren.rn.gradienttext.GradientTextView;
import com.velreren.rntablayout.TabLayoutPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The packages the host lists register the view managers JS asks for by name. */
@RunWith(RobolectricTestRunner.class)
public class ViewManagerPackagesTest {

    @Test
    public void packagesRegisterTheViewManagersUnderTheirJsNames() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        ViewManager gradientText = null;
        for (ReactPackage reactPackage : Arrays.asList(new GifPackage(), new ImagePackage(), new PullToRefreshPackage(),
                new RecyclerListViewPackage(), new GradientTextPackage(), new TabLayoutPackage())) {
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                names.add(manager.getName());
                if ("QYRNGradientTextView".equals(manager.getName())) {
                    gradientText = manager;
                }
            }
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("RNGifView", "ReactRefreshHeader",
                "QYReactCellView", "QYReactRecyclerView", "QYRNGradientTextView", "TabLayout", "TabViewPager")));
        assertEquals(9, names.size());

        ThemedReactContext themed = new ThemedReactContext(context, RuntimeEnvironment.getApplication());
        assertTrue(gradientText.createView(themed, null, null, null) instanceof GradientTextView);
    }
}
