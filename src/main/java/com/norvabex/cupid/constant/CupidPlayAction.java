package com.norvabex.cupid.constant;

/**
 * How playback of an episode was started; UNKNOWN until the player tells.
 */
public enum CupidPlayAction {
    PLAY_ACTION_UNKNOWN(-1);

    private final int value;

    CupidPlayAction(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
