/*
 * Copies selected ThemeColors values into its own fields once, when this class first loads.
 * Touching ThemeColors runs its init() first, so the copies hold the defaults unless ThemeColors
 * was changed before this class was first used.
 */
package config.theme.colors;

import config.ThemeColors;

/**
 * Colours of the voice-assistant pages' buttons, titles and icons, taken from the app's
 * {@link ThemeColors} when first used.
 */
public class ButtonThemeColors {
    /**
     * These are plain int copies, so a later ThemeColors change or init() call never reaches them.
     * Pairs such as buttonColorNormal and backgroundNormal read the same source field.
     */
    public static int buttonColorNormal = ThemeColors.buttonNormalColor;
    public static int buttonColorPressed = ThemeColors.buttonPressedColor;
    public static int buttonTextColor = ThemeColors.buttonTextColor;
    public static int backgroundNormal = ThemeColors.buttonNormalColor;
    public static int backgroundPressed = ThemeColors.buttonPressedColor;
    public static int textColor = ThemeColors.buttonTextColor;
    public static int textNormal = ThemeColors.textColor;
    public static int textPressed = ThemeColors.accentColor;
    public static int iconColorNormal = ThemeColors.iconColor;
    public static int iconColorPressed = ThemeColors.accentColor;
    public static int titleColor = ThemeColors.textColor;
    public static int titleTextColor = ThemeColors.primaryTextColor;
    public static int subtitleTextColor = ThemeColors.secondaryTextColor;
}
