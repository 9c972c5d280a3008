/*
 * Checks that SkinManager paints registered skin views and listeners with the current skin when
 * they register, and how skins rank against each other. Views are built with Robolectric attribute
 * sets that supply their default colours and backgrounds. They are registered under one shared
 * key, and the key is unregistered at the end of each test that registered it. The status-bar test
 * reads the decor view's system UI flags and the bar's background colour, once with the 2020 look
 * on and once with it off. The ranking test compares skins of different types with compareTo.
 */
package org.velreren.video.qyskin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;
import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.config.SkinType;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.model.defaults.DefaultSkin;
import org.velreren.video.qyskin.view.SkinStatusBar;
import org.velreren.video.qyskin.view.SkinTextView;
import org.velreren.video.qyskin.view.SkinView;

import java.util.ArrayList;
import java.util.List;

/** A screen's skin views are registered with the manager and painted with the current skin at once. */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /**
     * Registration applies the current skin straight away, to a plain listener and to skin views
     * alike.
     */
    @Test
    public void registeringAppliesTheCurrentSkin() {
        final List<Skin> applied = new ArrayList<>();
        // A method reference is used as the listener; every skin it receives is added to the list.
        SkinManager.getInstance().register("SkinManagerTest", applied::add);
        // One call right after registering, with no skin change in between, shows the skin was
        // applied at registration.
        assertEquals(1, applied.size());
        assertEquals(SkinType.TYPE_DEFAULT, applied.get(0).getType());

        SkinView view = new SkinView(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                Robolectric.buildAttributeSet().addAttribute(org.velreren.video.qyskin.R.attr.defaultBackgroundColor, "#FF123456").build());
        SkinManager.getInstance().register("SkinManagerTest", view, SkinScope.SCOPE_ALL);
        assertTrue(view.getBackground() instanceof ColorDrawable);
        // The view was built with the default background colour attribute only, so the registered
        // view's background is a ColorDrawable of exactly that value.
        assertEquals(0xFF123456, ((ColorDrawable) view.getBackground()).getColor());

        // a skin text view takes its default colour and background from its attributes
        SkinTextView text = new SkinTextView(view.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(org.velreren.video.qyskin.R.attr.defaultColor, "#FF654321")
                .addAttribute(org.velreren.video.qyskin.R.attr.defaultBackgroundDrawable, "@android:color/black").build());
        // Sets a different colour first, so the assertion below can only pass if registering
        // replaced it with the attribute's default colour.
        text.setTextColor(0xFF000001);
        SkinManager.getInstance().register("SkinManagerTest", text, SkinScope.SCOPE_ALL);
        assertEquals(0xFF654321, text.getCurrentTextColor());
        // The background drawable attribute points at the platform black colour, so the
        // ColorDrawable is opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) text.getBackground()).getColor());
        // Removes every registration under this key so later tests do not repaint these views.
        SkinManager.getInstance().unregister("SkinManagerTest");
    }

    @Test
    public void defaultSkinGivesThe2020StatusBarDarkTextByDay() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The status bar reads colours through the app context, so the activity's own application
        // context is set first.
        QyContext.setAppContext(activity.getApplicationContext());
        View decor = activity.getWindow().getDecorView();
        SkinStatusBar statusBar = new SkinStatusBar(activity);
        statusBar.setNeedUI2020(true);
        // Registering applies the default skin. With the 2020 look on, it sets the
        // light-status-bar flag (dark icons) on the decor view.
        SkinManager.getInstance().register("SkinManagerTest", statusBar, SkinScope.SCOPE_ALL);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // The bar's background is the base_bg2_CLR colour resource, resolved through the same
        // activity.
        assertEquals(activity.getColor(org.velreren.video.qyskin.R.color.base_bg2_CLR),
                ((ColorDrawable) statusBar.getBackground()).getColor());

        statusBar.setNeedUI2020(false);
        // Registering again with the 2020 look off makes the skin apply again, and that clears the
        // flag.
        SkinManager.getInstance().register("SkinManagerTest", statusBar, SkinScope.SCOPE_ALL);
        assertFalse((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        SkinManager.getInstance().unregister("SkinManagerTest");
    }

    /**
     * A negative compareTo puts the first skin ahead, so an operation skin sorts before a theme
     * and a theme before the default skin.
     */
    @Test
    public void operationSkinsOutrankThemesAndDefaults() {
        // Anonymous subclasses with empty bodies are enough to build skins of a given type and
        // scope.
        Skin operation = new Skin(SkinType.TYPE_OPERATION, SkinScope.SCOPE_ALL) { };
        Skin theme = new Skin(SkinType.TYPE_THEME, SkinScope.SCOPE_ALL) { };
        assertTrue(operation.compareTo(theme) < 0);
        assertTrue(theme.compareTo(new DefaultSkin()) < 0);
        // There is always a current skin for the full scope, even with no operation or theme skin
        // set.
        assertNotNull(SkinManager.getInstance().getCurrentSkin(SkinScope.SCOPE_ALL));
    }
}
