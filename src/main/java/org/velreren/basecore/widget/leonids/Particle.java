/*
 * A particle is drawn as a bitmap that is rotated, scaled and moved, with an optional ring of
 * coloured circles around it. The public position, scale, alpha, radius and trail fields are set
 * from outside before each draw call. The Matrix and Paint objects are created once in the
 * constructor and reused on every frame.
 */
package org.velreren.basecore.widget.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Particle {
	public float x;
	public float y;

	public int centerX;
	public int centerY;

	public float scale = 1f;
	public int alpha = 255;

	public float particleSize = 0f;


	private int[] colors = {
			0xFFDAA9FA,
			0xFFF2BF4B,
			0xFFE3BCA6,
			0xFF329AED,
			0xFFB1EB99,
			0xFF67C9AD,
			0xFFDE6BAC };
	private int trailCount = 6;
	public int trailAlpha = 255;
	public int radius;
	public boolean trailEnabled;
	private Matrix matrix;
	private float rotation;
	protected Bitmap bitmap;
	private Paint ringPaint;
	private Paint glowPaint;
	private Paint paint;

	protected Particle() {
		matrix = new Matrix();
		paint = new Paint();
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//光环
	}

	/**
	 * Draw the particle to the supplied canvas
	 * @param c the canvas to render to
	 */
	public void draw(Canvas c) {
		// Rotation and scaling both pivot on the bitmap centre, and the translation is applied
		// last. This keeps the centre fixed while rotating and scaling, then moves the whole image
		// to x, y.
		matrix.reset();
		matrix.postRotate(rotation,centerX,centerY);
		matrix.postScale(this.scale, this.scale, centerX, centerY);
		matrix.postTranslate(x, y);
		paint.setAlpha(alpha);
		c.drawBitmap(bitmap, matrix, paint);
		drawTrail(c, trailEnabled);
	}

	private void drawTrail(Canvas canvas, boolean trailEnable){
		if(trailEnable){
			// With trailCount 6, this full turn of 2π is split into bins of about 1.047 rad. The
			// ring circles start 0.157 rad (π/20) behind the glow circles.
			double angleBin = (6.283185307179586/(double)trailCount);
			float currentAngle = 0;
			float currentAngleRing = -0.15707964f;
			for(int i=0; i<trailCount; i+=1){
				ringPaint.setColor(colors[i]);
				ringPaint.setAlpha(trailAlpha);
				// Each glow circle uses the colour after its ring colour, so colors needs at least
				// trailCount + 1 entries. Here it has 7 and i+1 reaches 6.
				glowPaint.setColor(colors[i+1]);
				glowPaint.setAlpha(trailAlpha);
				//画光环
				canvas.drawCircle(
						(float)((x+((radius*1.2)*Math.sin((double) currentAngle)))+((double)(centerX * scale))),
						(float)((y+((radius*1.2)*Math.cos((double) currentAngle)))+(double)centerY),
						(float)((double)particleSize*1.2),//光环范围
						glowPaint);
				currentAngle += angleBin;
				//画环
				canvas.drawCircle(
						(float)((x+((radius*0.9)*Math.sin((double) currentAngleRing)))+((double)(centerX * scale))),
						(float)((y+((radius*0.9)*Math.cos((double) currentAngleRing)))+(double)centerY),
						particleSize,
						ringPaint);
				currentAngleRing += angleBin;
			}
		}
	}
}
