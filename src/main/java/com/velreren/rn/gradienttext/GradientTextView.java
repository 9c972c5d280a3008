/*
 * Draws React Native text with a two-color linear gradient shader set on the text paint. The
 * setters store colors and fractional endpoints and request a redraw. onDraw builds the gradient
 * lazily from the current text layout and caches it until clearGradient drops it. If either color
 * is zero, any shader is removed and the text draws plainly.
 */
package com.velreren.rn.gradienttext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextPaint;

import com.facebook.react.views.text.ReactTextView;

public class GradientTextView extends ReactTextView {

  /**
   * Cached shader, rebuilt in onDraw only while it is null.
   */
  private LinearGradient gradient;
  protected int startColor, stopColor;
  /**
   * A negative value, the default -1, falls back to the text's own extent. A value of zero or more
   * is a fraction of the measured text width or height.
   */
  protected float startX = -1, startY = -1, stopX = -1, stopY = -1;
  protected boolean allowFontScaling = true;

  public GradientTextView(Context context) {
    super(context);
  }

  void clearGradient() {
    gradient = null;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    TextPaint paint = getPaint();
    // Zero counts as unset for either color, so fully transparent black also turns the gradient
    // off.
    if (this.startColor == 0 || this.stopColor == 0) {
      if (paint.getShader() != null) {
        paint.setShader(null);
        // This frame was already drawn by super.onDraw, so the plain paint only shows on the next
        // frame.
        postInvalidate();
      }
      return;
    }
    if (gradient == null) {
      Layout layout = getLayout();
      float width = 0, height = 0;
      if (layout != null) {
        //计算text的宽度
        width = layout.getPrimaryHorizontal(getText().length()) -
                layout.getPrimaryHorizontal(0);
        height = layout.getHeight();
      }
      // Example: startX 0.5 with a text width of 200 gives 100. The default -1 gives the
      // horizontal offset of the first character.
      float startX = this.startX >= 0 ? this.startX * width : (layout != null ? layout.getPrimaryHorizontal(0) : -1);
      float startY = this.startY >= 0 ? this.startY * height : 0;
      float stopX = this.stopX >= 0 ? this.stopX * width : (layout != null ? layout.getPrimaryHorizontal(getText().length()) : 0);
      float stopY = this.stopY >= 0 ? this.stopY * height : (layout != null ? layout.getHeight() : 0);

      this.gradient = new LinearGradient(startX, startY, stopX, stopY, this.startColor, this.stopColor, Shader.TileMode.CLAMP);
    }
    //如果画笔还没有使用当前渐变，则进行设置
    if (this.gradient != paint.getShader()) {
      // The shader is set after super.onDraw, so a redraw is posted to show it. The identity check
      // stops the redraws once the paint already holds this gradient.
      paint.setShader(gradient);
      //重新绘制字体
      postInvalidate();
    }
  }

  /**
   * 渐变开始颜色
   */
  public void setGradientStartColor(int color) {
    // The cached gradient is not dropped here, so a new value applies only after clearGradient
    // runs.
    this.startColor = color;
    this.postInvalidate();
  }

  /**
   * 渐变开始点位置
   */
  public void setGradientStartX(float startX) {
    this.startX = startX;
    this.postInvalidate();
  }

  public void setGradientStartY(float startY) {
    this.startY = startY;
    this.postInvalidate();
  }

  /**
   * 渐变结束颜色
   */
  public void setGradientStopColor(int color) {
    this.stopColor = color;
    this.postInvalidate();
  }

  /**
   * 渐变结束点位置
   */
  public void setGradientStopX(float stopX) {
    this.stopX = stopX;
    this.postInvalidate();
  }

  public void setGradientStopY(float stopY) {
    this.stopY = stopY;
    this.postInvalidate();
  }
}
