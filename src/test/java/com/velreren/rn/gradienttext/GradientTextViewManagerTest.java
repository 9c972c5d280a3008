/*
 * Robolectric test for the shader on the gradient text view's paint. It sets the text and two
 * colours through the manager's props, lays the view out at 600 by 100, and draws it into a
 * bitmap. The LinearGradient on the paint is then checked through its private fields, read by
 * reflection. The gradient must appear on the first draw, stay the same object on later draws, and
 * go away once a colour is cleared to 0.
 */
package com.velreren.rn.gradienttext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.testing.JsBridge;
import com.velreren.qyreact.testing.ShadowReadableNativeArray;
import com.velreren.qyreact.testing.ShadowReadableNativeMap;
import com.velreren.qyreact.testing.ShadowWritableNativeArray;
import com.velreren.qyreact.testing.ShadowWritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The gradient text JS draws: the text the props give is painted from the start colour on its
 * left to the stop colour on its right (the gradient its paint draws with: legacy graphics paint no pixels).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowReadableNativeMap.class, ShadowWritableNativeMap.class, ShadowReadableNativeArray.class,
        ShadowWritableNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
public class GradientTextViewManagerTest {

    @Test
    public void theTextIsPaintedFromTheStartToTheStopColour() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        JsBridge js = new JsBridge(app, ReactHostManager.createReactHost(app, true));
        ThemedReactContext themed = new ThemedReactContext(js.getContext(), app);
        GradientTextViewManager manager = new GradientTextViewManager();
        GradientTextView view = (GradientTextView) manager.createView(themed, null, null, null);

        // Eight characters, so offsets 0 and 8 bracket the whole text; the colours are passed as
        // packed ARGB ints.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("text", "HHHHHHHH",
                "gradientStartColor", Color.RED, "gradientStopColor", Color.BLUE)));
        // A fixed pixel size gives the text a definite width inside the 600 px view.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        // Measure and then layout, in that order, give the view the Layout that the checks below
        // read.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888));
        // No shader before the first draw, so setting the props alone does not make the gradient.
        assertNull(view.getPaint().getShader());
        view.draw(canvas); // the first pass makes the gradient and sets it on the text's paint

        LinearGradient gradient = (LinearGradient) view.getPaint().getShader();
        Layout layout = view.getLayout();
        // getPrimaryHorizontal gives the x of the cursor before an offset: offset 0 is the text's
        // left edge, and offset 8, after the last H, is its right edge.
        float left = layout.getPrimaryHorizontal(0);
        float right = layout.getPrimaryHorizontal(8);
        assertTrue("no text laid out", right > left);
        // The gradient must run from the text's left edge to its right edge, with y from 0 to the
        // layout height, all matched exactly at tolerance 0.
        assertArrayEquals(new float[] {left, 0, right, layout.getHeight()}, new float[] {
                ReflectionHelpers.getField(gradient, "mX0"), ReflectionHelpers.getField(gradient, "mY0"),
                ReflectionHelpers.getField(gradient, "mX1"), ReflectionHelpers.getField(gradient, "mY1")}, 0f);
        // mColorLongs holds the colours as packed longs; Color.toArgb turns each back into an int
        // for comparison with RED and BLUE.
        long[] colors = ReflectionHelpers.getField(gradient, "mColorLongs");
        assertEquals(Color.RED, Color.toArgb(colors[0]));
        assertEquals(Color.BLUE, Color.toArgb(colors[1]));
        view.draw(canvas); // later passes draw with that same gradient
        // The second draw leaves the very same object on the paint, so the gradient is made once
        // and reused.
        assertSame(gradient, view.getPaint().getShader());
        // a colour JS clears leaves the text in its plain paint
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("gradientStopColor", 0)));
        // After the stop colour is cleared to 0, drawing removes the shader instead of building a
        // new gradient.
        view.draw(canvas);
        assertNull(view.getPaint().getShader());
    }
}
