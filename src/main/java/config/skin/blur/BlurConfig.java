/*
 * Holds one public mutable flag that starts true until code sets it otherwise.
 */
package config.skin.blur;

/**
 * Skin setting for blurred backgrounds: when enabled, content pages show the blurred cover of the
 * playing album behind their content instead of the theme's plain background colour.
 */
public class BlurConfig {
    public static boolean enabled = true;
}
