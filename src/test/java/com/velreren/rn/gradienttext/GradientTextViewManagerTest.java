package com.velreren.rn.gradienttext;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * The gradient text JS draws: the text the props give is painted from the start colour on its
 * left to the stop colour on its right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("text", "HHHHHHHH",
                "gradientStartColor", Color.RED, "gradientStopColor", Color.BLUE)));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 100);
        Bitmap bitmap = Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap)); // the first pass makes the gradient
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));

        int left = -1;
        int right = -1;
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 100; y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 200) {
                    right = x;
                    if (left < 0) {
                        left = x;
                    }
                }
            }
        }
        assertTrue("no text drawn", left >= 0 && right > left);
        int first = column(bitmap, left);
        int last = column(bitmap, right);
        assertTrue(Integer.toHexString(first), Color.red(first) > Color.blue(first));
        assertTrue(Integer.toHexString(last), Color.blue(last) > Color.red(last));
    }

    private static int column(Bitmap bitmap, int x) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (Color.alpha(bitmap.getPixel(x, y)) > 200) {
                return bitmap.getPixel(x, y);
            }
        }
        return 0;
    }
}
