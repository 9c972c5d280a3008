package org.velreren.basecore.widget.depthimage.render;

import android.opengl.GLSurfaceView;

/**
 * Stand-in for the depth-image GL renderer (a renderer is not rebuilt): the shader program of the
 * view it draws into. It asks that view for a new frame.
 */
public class ShaderProgram {

    private final GLSurfaceView view;

    public ShaderProgram(GLSurfaceView view) {
        this.view = view;
    }

    public void requestRender() {
        view.requestRender();
    }
}
