/*
 * Robolectric tests for the style value classes and the text view render. Each value is built from
 * a name, a text and a StyleProvider, and valid() reports whether the text parsed. A text starting
 * with $ is looked up as a style that the provider holds. The second test fills a StyleSet with
 * text styles and has TextViewStyleRender apply it to a TextView.
 */
package com.velreren.qyui.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.velreren.qyui.style.css.Align;
import com.velreren.qyui.style.css.BackgroundColor;
import com.velreren.qyui.style.css.FontColor;
import com.velreren.qyui.style.css.FontSize;
import com.velreren.qyui.style.css.TextMaxLines;
import com.velreren.qyui.style.provider.StyleProvider;
import com.velreren.qyui.style.render.RenderParams;
import com.velreren.qyui.style.render.TextViewStyleRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CSS-like values are parsed (with references through a provider) and rendered onto a view. */
@RunWith(RobolectricTestRunner.class)
public class StyleRenderTest {

    @Test
    public void parsesValuesAndResolvesReferences() {
        StyleProvider provider = new StyleProvider("test");
        // Registers $brand so that the next value's reference can resolve to it.
        provider.putStyle("$brand", new BackgroundColor("color", "#FF0BBE06", provider));
        BackgroundColor ref = new BackgroundColor("background-color", "$brand", provider);
        assertTrue(ref.valid());
        // The reference takes the colour of the style it names, as a packed ARGB int.
        assertEquals(0xFF0BBE06, (int) ref.getAttribute());

        // $none was never put in the provider, so the reference does not resolve.
        BackgroundColor unresolved = new BackgroundColor("background-color", "$none", provider);
        assertFalse(unresolved.valid());
        // Colour words that do not parse, blank text, and a shadow whose colour part is not a
        // colour are all invalid.
        assertFalse(new BackgroundColor("color", "not-a-color", provider).valid());
        assertFalse(new BackgroundColor("color", " ", provider).valid());
        assertFalse(new com.velreren.qyui.style.css.TextShadow("text-shadow", "1px 2px 3px nocolor", provider).valid());
    }

    @Test
    public void rendersATextStyleSet() {
        StyleProvider provider = new StyleProvider("test");
        StyleSet set = new StyleSet("title");
        set.setFontColor(new FontColor("color", "#FF112233", provider));
        set.setFontSize(new FontSize("font-size", "20px", provider));
        set.setTextMaxLines(new TextMaxLines("text-max-lines", "1", provider));
        set.setTextAlign(new com.velreren.qyui.style.css.TextAlign("text-align", "center", provider));

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Both size arguments are -2, the size Sizing reads for "auto".
        new TextViewStyleRender<TextView>().render(view, new RenderParams(set, com.velreren.qyui.style.render.RenderPolicy.DEFAULT, -2, -2));

        assertEquals(0xFF112233, view.getCurrentTextColor());
        assertEquals(1, view.getMaxLines());
        // A center text-align becomes Gravity.CENTER, which centres the text both horizontally and
        // vertically.
        assertEquals(Gravity.CENTER, view.getGravity());
    }
}
