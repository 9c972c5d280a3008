package org.velreren.video.qyskin.config;

/**
 * The parts of the UI a skin can cover; SCOPE_ALL holds every registered id.
 */
public enum SkinScope {
    SCOPE_ALL
}
