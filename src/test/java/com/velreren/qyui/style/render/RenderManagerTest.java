package com.velreren.qyui.style.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.TextView;

import com.velreren.qyui.context.AppConfig2;
import com.velreren.qyui.style.StyleSet;
import com.velreren.qyui.style.css.FontColor;
import com.velreren.qyui.style.provider.StyleProvider;
import com.velreren.qyui.style.render.cache.StyleManager;
import com.velreren.qyui.style.render.manager.ViewRender;
import com.velreren.qyui.style.render.manager.ViewRenderer;
import com.velreren.qyui.style.theme.Theme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The style manager's render manager, as the dialogs reach it: one render a view once styled, a style set rendered once until the
 * set or the render settings change; a named style the theme does not hold leaves the view as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderManagerTest {

    @After
    public void tearDown() {
        AppConfig2.setForceRender(false);
    }

    @Test
    public void rendersAStyleSetOnceUntilForcedAndSkipsUnknownNames() {
        Application app = RuntimeEnvironment.getApplication();
        TextView title = new TextView(app);
        ViewRenderer<?> renderer = StyleManager.getRenderManager(app).getViewRender(title);

        StyleSet set = new StyleSet("title");
        set.setFontColor(new FontColor("color", "#FF112233", new StyleProvider("test")));
        ((ViewRender<?>) renderer).renderStyleSet(set, -2, -2);
        assertEquals(0xFF112233, title.getCurrentTextColor());
        // once a style is on the view, its record hands back the same render
        assertSame(renderer, StyleManager.getRenderManager(app).getViewRender(title));

        // the view's record says this set is on it already: not rendered again
        title.setTextColor(0xFF000000);
        ((ViewRender<?>) renderer).renderStyleSet(set, -2, -2);
        assertEquals(0xFF000000, title.getCurrentTextColor());

        // forced rendering puts it on again
        AppConfig2.setForceRender(true);
        ((ViewRender<?>) renderer).renderStyleSet(set, -2, -2);
        assertEquals(0xFF112233, title.getCurrentTextColor());

        // a class name the (empty) theme does not hold changes nothing
        title.setTextColor(0xFF000000);
        renderer.applyStyle("base_view_menu_1_title");
        assertEquals(0xFF000000, title.getCurrentTextColor());
    }

    @Test
    public void aThemeWithoutTheNamedStyleLeavesTheViewAsItIs() {
        Application app = RuntimeEnvironment.getApplication();
        TextView title = new TextView(app);
        title.setTextColor(0xFF000000);
        ViewRenderer<?> renderer = StyleManager.getRenderManager(app).getViewRender(title);
        ((ViewRender<?>) renderer).setTheme(new Theme());

        renderer.applyStyle("base_view_menu_1_title");
        assertEquals(0xFF000000, title.getCurrentTextColor());
    }
}
