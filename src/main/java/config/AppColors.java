/*
 * Holds one dialog button colour, copied as an int when the class loads, so later changes to
 * ThemeColors do not reach it.
 */
package config;

/**
 * Colours of the iHeartRadio settings page's dialogs, taken from {@link ThemeColors} when first used.
 */
public class AppColors {
    public static int dialogButtonColor = ThemeColors.dialogButtonColor;
}
