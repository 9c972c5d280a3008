/*
 * Callback that receives a skin to apply; SkinManager calls it when the applier is registered.
 */
package org.velreren.video.qyskin.model;

public interface SkinApplier {
    void apply(Skin skin);
}
