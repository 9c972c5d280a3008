package com.velreren.qyui.style.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The style engine's size units: percent, auto, screen-relative, em, and exact sizes ("px" scaled for the screen, "pt" as written). */
@RunWith(RobolectricTestRunner.class)
public class SizingTest {

    @Test
    public void eachUnitIsReadWithItsOwnRule() {
        Sizing half = Sizing.obtain("50%");
        assertEquals(Sizing.SizeUnit.PERCENT, half.getUnit());
        assertEquals(0.5f, half.getSize(), 0f);
        assertEquals(-2f, Sizing.obtain("auto").getSize(), 0f);
        assertEquals(Sizing.SizeUnit.AUTO, Sizing.obtain("auto").getUnit());
        assertEquals(Sizing.SizeUnit.RELATIVE, Sizing.obtain("30vw").getUnit());
        assertEquals(30f, Sizing.obtain("30vw").getSize(), 0f);
        assertEquals(Sizing.SizeUnit.EM, Sizing.obtain("2em").getUnit());

        // exact sizes: "px" is a design size drawn for density 2, scaled to this screen's 1 (plus half a pixel),
        // but a one-pixel line stays one pixel; "pt" and bare numbers stay
        Sizing px = Sizing.obtain("12px");
        assertEquals(Sizing.SizeUnit.EXACT, px.getUnit());
        assertEquals(12f, px.getOriginalSize(), 0f);
        assertEquals(6.5f, px.getSize(), 0f);
        assertEquals(1f, Sizing.obtain("1px").getSize(), 0f);
        assertEquals(12f, Sizing.obtain("12pt").getSize(), 0f);
        assertEquals(7f, Sizing.obtain("7").getSize(), 0f);

        // a value that is no number reads as 0; each text is read once and shared
        assertEquals(0f, Sizing.obtain("wide px").getSize(), 0f);
        assertSame(px, Sizing.obtain("12px"));
    }
}
