/*
 * Limits how large a LinearLayout may measure itself, using maxWidth and maxHeight pixel caps. The
 * caps are read from the LimitedLinearLayout styleable at construction and can be changed through
 * setters. onMeasure rewrites the parent's width and height specs against these caps before
 * LinearLayout measures, and each setter requests a new layout so the cap applies on the next
 * pass.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.velreren.widget.R;

public class LimitedLinearLayout
  extends LinearLayout
{
  /**
   * Integer.MAX_VALUE, the default when the attribute is absent, means no cap on that axis.
   */
  private int maxHeight;
  private int maxWidth;
  
  public LimitedLinearLayout(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public LimitedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
  }
  
  private void readAttributes(Context context, AttributeSet attrs)
  {
    // Both attributes come from one TypedArray, which is recycled once they are stored and must
    // not be read after that.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitedLinearLayout);
    this.maxHeight = typedArray.getDimensionPixelSize(R.styleable.LimitedLinearLayout_maxHeight, Integer.MAX_VALUE) ;
    this.maxWidth = typedArray.getDimensionPixelSize(R.styleable.LimitedLinearLayout_maxWidth, Integer.MAX_VALUE);
    typedArray.recycle();
  }
  
  public int getMaxHeight()
  {
    return this.maxHeight;
  }
  
  public int getMaxWidth()
  {
    return this.maxWidth;
  }
  
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The size is clamped and the parent's mode is kept, e.g. AT_MOST 800 with maxWidth 500
    // becomes AT_MOST 500; an unspecified mode with a cap becomes AT_MOST the cap.
    widthMeasureSpec = (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED && this.maxWidth != Integer.MAX_VALUE) ? View.MeasureSpec.makeMeasureSpec(this.maxWidth, View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(widthMeasureSpec), this.maxWidth), View.MeasureSpec.getMode(widthMeasureSpec));
    // With UNSPECIFIED and no cap, Math.min leaves the size unchanged and the spec stays
    // UNSPECIFIED.
    heightMeasureSpec = (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED && this.maxHeight != Integer.MAX_VALUE) ? View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.AT_MOST) : View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(heightMeasureSpec), this.maxHeight), View.MeasureSpec.getMode(heightMeasureSpec));
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  /**
   * requestLayout makes the new cap take effect on the next measure pass.
   */
  public void setMaxHeight(int maxHeight)
  {
    this.maxHeight = maxHeight;
    requestLayout();
  }
  
  public void setMaxWidth(int maxWidth)
  {
    this.maxWidth = maxWidth;
    requestLayout();
  }
}
