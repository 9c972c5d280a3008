package org.velreren.basecore.widget.depthimage.render;

import org.velreren.basecore.widget.depthimage.mesh.IndexBuffer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the depth-image GL renderer (a renderer is not rebuilt): the scene state — the
 * mesh the cloud maker hands in, the focus depth and the view rotation, kept within the set
 * limits (radians).
 */
public class DepthImageScene {

    private final ShaderProgram program;
    private RenderListener renderListener;
    private boolean rotationEnabled = true;
    private float depth;
    private float minX = (float) Math.toRadians(-10);
    private float maxX = (float) Math.toRadians(10);
    private float minY = (float) Math.toRadians(-15);
    private float maxY = (float) Math.toRadians(15);
    private float rotationX;
    private float rotationY;

    private FloatBuffer vertices;
    private FloatBuffer textureCoords;
    private final List<IndexBuffer> ranges = new ArrayList<>();

    public DepthImageScene(ShaderProgram program) {
        this.program = program;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(float maxY) {
        this.maxY = maxY;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    public void setMinY(float minY) {
        this.minY = minY;
    }

    public void setVertices(FloatBuffer buffer, float offsetX, float offsetY, float offsetZ, float depthLimit) {
        this.vertices = buffer;
    }

    public void setTextureCoords(FloatBuffer buffer) {
        this.textureCoords = buffer;
    }

    public void addRanges(IndexBuffer indices, IndexBuffer lines) {
        if (indices != null) {
            ranges.add(indices);
        }
    }

    /**
     * Turns the view to the given angles, each kept within its limits; false when rotation is
     * off or the view did not move.
     */
    public boolean rotateTo(double x, double y) {
        if (!rotationEnabled) {
            return false;
        }
        float newX = (float) Math.max(minX, Math.min(maxX, x));
        float newY = (float) Math.max(minY, Math.min(maxY, y));
        boolean changed = newX != rotationX || newY != rotationY;
        rotationX = newX;
        rotationY = newY;
        return changed;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void reset() {
        rotationX = 0;
        rotationY = 0;
        vertices = null;
        textureCoords = null;
        ranges.clear();
    }
}
