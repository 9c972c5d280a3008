package com.velreren.qyui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.LinearLayout;

import com.velreren.qyui.view.combiledtextview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The icon-and-text view built from its layout attributes: text, colour, size, and the icon before it with a gap. */
@RunWith(RobolectricTestRunner.class)
public class CombinedTextViewTest {

    @Test
    public void layoutAttributesBuildTheIconAndTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CombinedTextView view = new CombinedTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Follow")
                .addAttribute(R.attr.text_color, "#FF223344")
                .addAttribute(R.attr.text_size, "18px")
                .addAttribute(R.attr.icon, "@android:drawable/ic_menu_add")
                .addAttribute(R.attr.icon_width, "20px")
                .addAttribute(R.attr.icon_height, "20px")
                .addAttribute(R.attr.icon_text_margin, "6px")
                .build());

        assertEquals(2, view.getChildCount());
        // a horizontal layout puts the icon first, its gap on the side facing the text
        assertSame(view.getIconView(), view.getChildAt(0));
        assertSame(view.getTextView(), view.getChildAt(1));
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) view.getIconView().getLayoutParams();
        assertEquals(20, iconParams.width);
        assertEquals(6, iconParams.rightMargin);
        assertEquals("Follow", view.getTextView().getText().toString());
        assertEquals(0xFF223344, view.getTextView().getCurrentTextColor());
        assertEquals(18f, view.getTextView().getTextSize(), 0f);

        // without text only the icon is made
        CombinedTextView iconOnly = new CombinedTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.icon, "@android:drawable/ic_menu_add").build());
        assertEquals(1, iconOnly.getChildCount());
    }
}
