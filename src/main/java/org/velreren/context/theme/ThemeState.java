package org.velreren.context.theme;

/**
 * ThemeUtils reads both flags through this; with none set, both count as false.
 */
public interface ThemeState {
    /**
     * check if app is in SkinMode
     *
     * @return SkinMode
     */
    boolean isSkinMode();

    /**
     * check if setting is night mode
     *
     * @return isNight
     */
    boolean isSettingNight();

}
