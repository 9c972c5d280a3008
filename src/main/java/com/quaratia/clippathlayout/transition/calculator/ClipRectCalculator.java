/*
 * Defines a clip transition that derives a clip rectangle from a base clip, a width and a height.
 */
package com.quaratia.clippathlayout.transition.calculator;

import android.graphics.Rect;

import com.quaratia.clippathlayout.core.ClipTransition;

public interface ClipRectCalculator extends ClipTransition {

    Rect computeClipRect(Rect baseClip, int width, int height);

}
