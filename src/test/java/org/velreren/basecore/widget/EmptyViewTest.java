/*
 * Builds EmptyView in a set-up Activity and checks two things. The first test switches
 * network-error mode on with setNetError and off with showNoPageContentAnimation, checking the
 * button, clickability and text each time. The second checks that layout attributes set its text,
 * colours, button and image margin. Taps from the view's click listener and its tips listener go
 * into one list, so the order of entries shows which action fired first.
 */
package org.velreren.basecore.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.velreren.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The empty/error panel: in network-error mode the refresh button and the "see the solution" link
 * answer taps; showing the no-content page leaves that mode with the given message.
 */
@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    @Test
    public void netErrorModeAnswersRefreshAndTipsThenNoContentLeavesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyView emptyView = new EmptyView(activity);
        activity.setContentView(emptyView);
        final List<String> taps = new ArrayList<>();
        // In error mode a click on the refresh button reaches this listener, as the first recorded
        // "refresh" entry shows.
        emptyView.setOnClickListener(v -> taps.add("refresh"));
        emptyView.setTipsClickListener(() -> taps.add("tips"));

        emptyView.setNetError(true);
        assertEquals(View.VISIBLE, emptyView.getButton().getVisibility());
        // The panel itself is not clickable in error mode, so only the button and the link
        // respond.
        assertFalse(emptyView.isClickable());
        emptyView.getButton().performClick();
        // The hint is a Spanned holding exactly one ClickableSpan; the assertion compares the text
        // that span covers.
        Spanned hint = (Spanned) emptyView.getTextView().getText();
        ClickableSpan[] links = hint.getSpans(0, hint.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("查看解决方案", hint.subSequence(hint.getSpanStart(links[0]), hint.getSpanEnd(links[0])).toString());
        // Calling the span's onClick directly fires the tips listener without locating the link on
        // screen.
        links[0].onClick(emptyView.getTextView());
        assertEquals(2, taps.size());
        assertEquals("refresh", taps.get(0));
        assertEquals("tips", taps.get(1));

        // Leaving error mode hides the button, makes the whole panel clickable again and replaces
        // the text with the given message.
        emptyView.showNoPageContentAnimation("nothing here yet");
        assertEquals(View.GONE, emptyView.getButton().getVisibility());
        assertTrue(emptyView.isClickable());
        assertEquals("nothing here yet", emptyView.getTextView().getText().toString());
    }

    @Test
    public void layoutAttributesSetTheTextTheButtonAndTheImageMargin() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set is filled in as a layout file would be; colours are #AARRGGBB strings,
        // and the margin is given in px so it reads back as 33 at any density.
        EmptyView emptyView = new EmptyView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "no orders")
                .addAttribute(R.attr.textColor, "#FF102030")
                .addAttribute(R.attr.showBtn, "true")
                .addAttribute(R.attr.btnText, "retry")
                .addAttribute(R.attr.btnTextColor, "#FF405060")
                .addAttribute(R.attr.imgMarginTop, "33px")
                .build());
        assertEquals("no orders", emptyView.getTextView().getText().toString());
        // #FF102030 parses to the int 0xFF102030.
        assertEquals(0xFF102030, emptyView.getTextView().getCurrentTextColor());
        assertEquals(View.VISIBLE, emptyView.getButton().getVisibility());
        assertEquals("retry", emptyView.getButton().getText().toString());
        assertEquals(0xFF405060, emptyView.getButton().getCurrentTextColor());
        assertEquals(33, ((android.view.ViewGroup.MarginLayoutParams) emptyView.getLottieView().getLayoutParams()).topMargin);

        // without showBtn the button stays hidden
        EmptyView plain = new EmptyView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "x").build());
        assertEquals(View.GONE, plain.getButton().getVisibility());
    }
}
