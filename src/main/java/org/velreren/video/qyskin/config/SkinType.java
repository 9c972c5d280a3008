package org.velreren.video.qyskin.config;

/**
 * Skin kinds in priority order: a lower ordinal wins at the head of a scope's queue.
 */
public enum SkinType {
    TYPE_OPERATION,
    TYPE_THEME,
    TYPE_DEFAULT
}
