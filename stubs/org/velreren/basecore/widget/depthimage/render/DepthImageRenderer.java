package org.velreren.basecore.widget.depthimage.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import org.velreren.basecore.widget.depthimage.mesh.PixelCloudMaker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the depth-image GL renderer (a renderer is not rebuilt): it keeps the image in the
 * cloud maker, turns the scene with touch and sensor input (action 0 down, 1 move, 2 up, 3 sensor;
 * touch moves are relative to the press point) and clears each frame; it draws no mesh.
 */
public class DepthImageRenderer implements GLSurfaceView.Renderer {

    private final ShaderProgram program;
    private final DepthImageScene scene;
    private final PixelCloudMaker cloudMaker;
    private float pressX;
    private float pressY;

    public DepthImageRenderer(ShaderProgram program, DepthImageScene scene, PixelCloudMaker cloudMaker) {
        this.program = program;
        this.scene = scene;
        this.cloudMaker = cloudMaker;
    }

    public void setImage(Bitmap bitmap, ImageView.ScaleType scaleType, boolean placeholder) {
        cloudMaker.setColorBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap, boolean fromAsset) {
        cloudMaker.setColorBitmap(bitmap);
    }

    public void resetScene() {
        scene.reset();
        cloudMaker.releaseColorBitmap();
    }

    public boolean onTouch(double dx, double dy, int action) {
        switch (action) {
            case 0:
                pressX = scene.getRotationX();
                pressY = scene.getRotationY();
                return false;
            case 1:
            case 2:
                return scene.rotateTo(pressX + dx, pressY + dy);
            case 3:
                return scene.rotateTo(dx, dy);
            default:
                return false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
