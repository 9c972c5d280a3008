package com.norvabex.cupid.constant;

/**
 * SlotType is ad slot type.
 */
public enum SlotType {
    /**
     * Unknown
     */
    SLOT_TYPE_UNKNOWN(-1),

    /**
     * Page ad
     */
    SLOT_TYPE_PAGE(0),

    /**
     * Pre-roll ad
     */
    SLOT_TYPE_PRE_ROLL(1),

    /**
     * Mid-roll ad
     */
    SLOT_TYPE_MID_ROLL(2),

    /**
     * Post-roll ad
     */
    SLOT_TYPE_POST_ROLL(3),

    /**
     * Corner ad
     */
    SLOT_TYPE_CORNER(4),

    /**
     * Watermark ad
     */
    SLOT_TYPE_MARK(5),

    /**
     * Pause ad
     */
    SLOT_TYPE_PAUSE(6),

    /**
     * Toolbar ad
     */
    SLOT_TYPE_TOOLBAR(7),

    /**
     * ViewPoint ad
     */
    SLOT_TYPE_VIEWPOINT(8),

    /**
     * Overlay ad
     */
    SLOT_TYPE_OVERLAY(9),

    /**
     * CommonOverlay ad
     */
    SLOT_TYPE_COMMON_OVERLAY(10),

    /**
     * CommonOverlayInner ad
     */
    SLOT_TYPE_COMMON_OVERLAY_INNER(11),

    /**
     * CacheBanner ad
     */
    SLOT_TYPE_CACHE_BANNER(12);

    /**
     * SLOT_TYPE_UNKNOWN takes -1, so every code is its ordinal minus one and value() must be used.
     * Code 0 is a real slot (page), not an absent one, and "unknown" is -1.
     */
    private int value;

    SlotType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
