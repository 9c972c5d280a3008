/*
 * Shows an image as a tiltable depth scene in a GLSurfaceView, driven by touch drags and an
 * orientation sensor. init wires a ShaderProgram into a DepthImageScene and a DepthImageRenderer,
 * and sets on-demand rendering. It also sets up a BitmaskTracker whose listener registers or
 * unregisters the sensor on the main thread. When the surface is created, the image is decoded
 * from assets (source 0) on a TaskManager task or fetched through the image loader (source 1). The
 * bitmap then reaches the renderer on the GL thread via queueEvent. Touch deltas and sensor angles
 * both feed renderer.onTouch, and sensor input is ignored while a finger is down.
 */
package org.velreren.basecore.widget.depthimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.basecore.taskmanager.RunnableTask;
import org.velreren.basecore.taskmanager.TaskManager;
import org.velreren.basecore.widget.depthimage.mesh.BitmaskTracker;
import org.velreren.basecore.widget.depthimage.mesh.OrientationSensor;
import org.velreren.basecore.widget.depthimage.mesh.PixelCloudMaker;
import org.velreren.basecore.widget.depthimage.mesh.SurfaceController;
import org.velreren.basecore.widget.depthimage.render.DepthImageRenderer;
import org.velreren.basecore.widget.depthimage.render.DepthImageScene;
import org.velreren.basecore.widget.depthimage.render.RenderListener;
import org.velreren.basecore.widget.depthimage.render.ShaderProgram;

public class GLImageView extends GLSurfaceView implements OrientationSensor.OrientationListener, RenderListener {

	private String imagePath;
	/**
	 * 0 means an asset path decoded here, 1 means a path fetched through ImageLoaderManager. It is
	 * also passed to setBitmap as imageSource == 0.
	 */
	private int imageSource;
	ShaderProgram sensorHelper;
	float lastTouchX;
	float lastTouchY;

	/**
	 * Radians per pixel of drag, recomputed in onLayout; both stay 1.0 until the first layout.
	 */
	double yScale = 1.0;
	double xScale = 1.0;

	float halfWidth;
	float halfHeight;
	/**
	 * Previous sensor angle after unwrapping, used to detect a jump across ±π.
	 */
	float lastAngle;
	/**
	 * True from ACTION_DOWN until UP or CANCEL; while set, sensor updates are dropped.
	 */
	private boolean touching;
	PixelCloudMaker sampleBuffer = new PixelCloudMaker(8);

	DepthImageRenderer renderer;
	DepthImageScene controller;
	private boolean touchEnabled = true;
	/**
	 * Bit 0 follows setSensorEnabled and bit 2 follows window attachment; its listener drives
	 * sensor registration.
	 */
	private BitmaskTracker sensorMonitor;
	/**
	 * Guards against registering or unregistering the listener twice.
	 */
	private boolean sensorRegistered;
	private boolean loaded;
	/**
	 * Null means the view is never attached to or detached from SurfaceController.
	 */
	private Integer surfaceLevel = null;

	public GLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void loadImage() {
		if (loaded) {
			return;
		}
		// A null or empty path, or a source other than 0 or 1, loads nothing.
		if (imagePath != null && imagePath.length() > 0) {
			switch (imageSource) {
				case 0:
					// The asset is decoded off the calling thread, and the decode is skipped if
					// the context is null.
					TaskManager.getInstance().submit(new RunnableTask(new Runnable() {

						@Override
						public void run() {
							Context context = getContext();
							if (context != null) {
								Bitmap bitmap = decodeAsset(context, imagePath);
								updateBitmap(bitmap);
							}
						}
					}));
					return;

				case 1:
					// Loader failures arrive as a null bitmap, which updateBitmap ignores.
					loadImageWithCallback(imagePath, new BitmapCallback() {

						@Override
						public void onBitmap(Bitmap bitmap) {
							updateBitmap(bitmap);
						}
					});
					return;
			}
		}
	}

	private void registerSensor() {
		if (!sensorRegistered) {
			DebugLog.log("GLImageView", "try register sensor");
			OrientationSensor.register(getContext(), this);
		}
		sensorRegistered = true;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		sensorMonitor.setBit(2, true);
		if (surfaceLevel != null) {
			// Only happens if setSurfaceLevel was called before attach.
			SurfaceController.attach(this, surfaceLevel);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		sensorMonitor.setBit(2, false);
		if (surfaceLevel != null) {
			SurfaceController.detach(this, surfaceLevel);
		}
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The shift halves the integer size before it becomes a float, so width 1081 gives 540.
		halfWidth = getWidth() >> 1;
		halfHeight = getHeight() >> 1;
		// A drag across half the width maps to 10 degrees. For example, width 1080 gives 0.17453 /
		// 540 ≈ 0.000323 rad per pixel.
		xScale = Math.toRadians(10) / halfWidth;
		// For y, 15 degrees is reached after 55% of half the height. For example, height 1920
		// gives 960 × 0.55 = 528 pixels.
		yScale = Math.toRadians(15) / (halfHeight * 0.55);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}

		// getAction is not masked, so pointer down and up events carry index bits, match no case,
		// and go only to super.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				lastTouchX = x;
				lastTouchY = y;
				// Codes passed to the renderer: 0 down, 1 move, 2 up or cancel; the sensor path
				// uses 3.
				handleTouch(x, y, 0);
				break;

			case MotionEvent.ACTION_MOVE:
				handleTouch(x, y, 1);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handleTouch(x, y, 2);
				touching = false;
				break;
		}

		super.onTouchEvent(event);
		// Returns true even after super, so the rest of the gesture keeps arriving here.
		return true;
	}

	public void setAnitiShakeEnabled(boolean enabled) {
		if (controller != null) {
			controller.setRotationEnabled(enabled);
		}
	}

	public void setFocusDepth(float focusDepth) {
		if (controller != null) {
			controller.setDepth(focusDepth);
		}
	}

	public void setMaxX(float angle) {
		// Degrees are clamped to [0, 15] and then converted: 20 becomes 15, which is about 0.2618
		// rad.
		angle = clampToRange(angle, 0, 15);
		if (controller != null) {
			controller.setMaxX((float) Math.toRadians(angle));
		}
	}

	public void setMaxY(float angle) {
		angle = clampToRange(angle, 0, 15);
		if (controller != null) {
			controller.setMaxY((float) Math.toRadians(angle));
		}
	}

	public void setMinY(float angle) {
		// Clamped to [-15, 0]: -20 becomes -15, and 5 becomes 0.
		angle = clampToNegativeRange(angle, 0, -15);
		if (controller != null) {
			controller.setMinY((float) Math.toRadians(angle));
		}
	}

	public void setMinx(float angle) {
		angle = clampToNegativeRange(angle, 0, -15);
		if (controller != null) {
			controller.setMinX((float) Math.toRadians(angle));
		}
	}

	public void setPlaceHolderImage(int res_id) {
		Resources resources = getContext().getResources();
		// Decodes synchronously on the calling thread and shows the result center-inside.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, res_id);
		renderer.setImage(bitmap, ImageView.ScaleType.CENTER_INSIDE, true);
	}

	public void setSensorEnabled(boolean enabled) {
		sensorMonitor.setBit(0, enabled);
	}

	public void setSensorLevel(int level) {
		OrientationSensor.setSensorDelay(level);
	}

	public void setSurfaceLevel(int level) {
		// Read only in onAttachedToWindow and onDetachedFromWindow, so it applies from the next
		// attach.
		this.surfaceLevel = level;
	}

	public void setTouchModeEnabled(boolean enabled) {
		this.touchEnabled = enabled;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// Loading starts only once the GL surface exists.
		loadImage();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (renderer != null) {
			renderer.resetScene();
		}
	}

	private void init() {
		sensorHelper = new ShaderProgram(this);
		controller = new DepthImageScene(sensorHelper);
		controller.setRenderListener(this);

		SurfaceHolder holder = getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		new PointF();
		renderer = new DepthImageRenderer(sensorHelper, controller, sampleBuffer);
		setRenderer(renderer);
		// Frames are drawn only on requestRender, which is why touch, sensor and bitmap updates
		// each request one.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		requestRender();

		sensorMonitor = new BitmaskTracker(3);
		sensorMonitor.setListener(new BitmaskTracker.StateListener() {

			@Override
			public void onStateChanged(final boolean onState) {
				// The sensor may only be (un)registered on the main thread
				if (Looper.myLooper() == Looper.getMainLooper()) {
					updateSensor(onState);
				} else {
					// post hands the call to the view's UI thread.
					post(new Runnable() {

						@Override
						public void run() {
							updateSensor(onState);
						}
					});
				}

			}
		});
	}

	private void updateSensor(boolean state) {
		if (state) {
			registerSensor();
		} else {
			unregisterSensor();
		}
	}

	private void handleTouch(float x, float y, int action) {

		// lastTouchX/Y are set only on ACTION_DOWN, so deltas accumulate from the touch start. For
		// example, down at x=100 and a move to 60 gives dx=40. x is inverted relative to y.
		float dx = lastTouchX - x;
		float dy = y - lastTouchY;
		DebugLog.log("GLImageView", dx + " " + dy);

		if (renderer != null) {
			// The renderer reports whether the input changed anything worth redrawing.
			if (renderer.onTouch(dx * xScale, dy * yScale, action)) {
				requestRender();
			}
		}
	}

	/**
	 * Loads the image at the given path through the image loader.
	 */
	private void loadImageWithCallback(String path, BitmapCallback callback) {
		Context context = getContext();
		if (context != null) {
			ImageLoaderManager.loadUrl(context, path, callback);
		}
	}

	/**
	 * Decodes a bitmap from the given asset path.
	 */
	private Bitmap decodeAsset(Context context, String path) {
		Bitmap bitmap = null;
		InputStream is = null;
		// An open failure is logged and leaves the stream null, so null is returned.
		try {
			is = context.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (bitmap != null) {
			DebugLog.log("GLImageView", path + " decode success");
		}
		return bitmap;
	}

	/**
	 * A direct call leaves sensorMonitor's bits unchanged.
	 */
	public void unregisterSensor() {
		if (sensorRegistered) {
			DebugLog.log("GLImageView", "try un-register sensor");
			OrientationSensor.unregister(this);
		}
		sensorRegistered = false;
	}

	@Override
	public void onOrientationChanged(float[] values) {
		if (!touching) {
			// Example: lastAngle 3.1 and a new reading of -3.1 give tilt -6.2, which is below
			// -4.71, so 2π is added to get 3.183. The caller's array is changed in place.
			float tilt = values[2] - lastAngle;
			// keep the angle continuous across the -PI/PI wrap-around
			if (tilt > (float) (1.5 * Math.PI)) {
				values[2] -= (float) (2.0 * Math.PI);
			} else if (tilt < -(float) (1.5 * Math.PI)) {
				values[2] += (float) (2.0 * Math.PI);
			}
			lastAngle = values[2];
			// values[2] goes in as x and values[1] as y, with action 3.
			if (renderer != null && renderer.onTouch(values[2], values[1], 3)) {
				requestRender();
			}
		}
	}

	/**
	 * Adapts LoadCallback to a single method: success passes the bitmap on, failure passes null,
	 * and the url and error code are dropped.
	 */
	abstract static class BitmapCallback implements AbstractImageLoader.LoadCallback {

		@Override
		public void onSuccess(Bitmap bitmap, String url) {
			onBitmap(bitmap);
		}

		@Override
		public void onFailure(int error_code) {
			onBitmap(null);
		}

		public abstract void onBitmap(Bitmap bitmap);
	}

	private void updateBitmap(final Bitmap bitmap) {
		if (renderer != null && bitmap != null) {
			// Runs the renderer update on the GL thread.
			queueEvent(new Runnable() {

				@Override
				public void run() {
					if (renderer != null) {
						// The flag is true only for asset-decoded images.
						renderer.setBitmap(bitmap, imageSource == 0);
						requestRender();
					}
				}
			});
		}
	}

	private float clampToRange(float value, float min, float max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * fixed_value is the upper bound and min is the lower one. For example, (-20, 0, -15) returns
	 * -15.
	 */
	private float clampToNegativeRange(float value, float fixed_value, float min) {
		if (value > fixed_value) {
			value = fixed_value;
		} else if (value < min) {
			value = min;
		}
		return value;
	}
}
