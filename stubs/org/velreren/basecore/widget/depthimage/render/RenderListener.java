package org.velreren.basecore.widget.depthimage.render;

/**
 * Stand-in for the depth-image GL renderer (a renderer is not rebuilt): the listener a scene
 * reports to.
 */
public interface RenderListener {
}
