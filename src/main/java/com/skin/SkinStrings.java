/*
 * Resolves skin names to the app's own resources and builds tinted or stateful drawables from
 * them. Every lookup goes through getIdentifier, and a null context is replaced by the application
 * instance. The many differently named methods are aliases that end in a handful of workers:
 * getString, getDrawable, getDimension, wrapDrawable, tintDrawable, createColorStateList and
 * layer. Tinting always works on a mutated copy from wrapDrawable, so a drawable shared through
 * the resource cache keeps its look elsewhere.
 */
package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.galsaza.app.WAApplication;

import config.ThemeColors;

/**
 * The skin's strings, drawables, dimensions and tints, looked up by name among the app's own
 * resources. A string key is the name of a string resource; where there is none the key itself is
 * the text. Drawables are found by name among the drawables, and tinted with colour state lists
 * built from the colours given: the first colour is the normal state, the second the pressed,
 * selected, checked, focused and disabled states.
 *
 * <p>The forms that take a context and an int use the context's resources; the int is a resource
 * id that wins over the name when it is not 0.
 */
public class SkinStrings {

    /** Longest menu label {@link #strLimit(String)} gives back whole. */
    public static final int MAX_LABEL_LENGTH = 24;

    /**
     * ColorStateList returns the colour of the first spec that matches, so order matters and the
     * empty catch-all must stay last. For example, a disabled view matches {-state_enabled}, while
     * an enabled view with none of these flags falls through to {}.
     */
    private static final int[][] PRESSED_STATES = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_selected},
            new int[]{android.R.attr.state_checked},
            new int[]{android.R.attr.state_focused},
            new int[]{-android.R.attr.state_enabled},
            new int[]{}
    };

    /**
     * Checked comes first, then the catch-all; used by createCheckedColorStateList.
     */
    private static final int[][] CHECKED_STATES = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
    };

    /**
     * Used by the forms that take no context.
     */
    private static Context context() {
        return WAApplication.instance;
    }

    private static Context context(Context context) {
        // A null context falls back to the application instance, so callers may pass null.
        return context != null ? context : WAApplication.instance;
    }

    /** Id of the resource of the type named, in the app's package, or 0 where there is none. */
    public static int getIdentifier(Context context, String name, String type) {
        // Every public lookup in this class, including SkinKeys, ends here.
        Context c = context(context);
        // Only a resource name is looked up: a key of plain text, which may hold ':' or '/', would
        // otherwise be read as a package or type, and a key of digits as a resource id.
        if (c == null || name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            return 0;
        }
        try {
            return c.getResources().getIdentifier(name, type, c.getPackageName());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- strings ----

    /** The string resource named by the key, or the key itself where there is none. */
    public static String getString(String key) {
        return getString(context(), 0, key);
    }

    /** The string with the resource id when it is not 0, else the string named by the key. */
    public static String getString(Context context, int resId, String key) {
        // An id that is not 0 is tried first; if it has no string, the key is looked up by name
        // instead.
        Context c = context(context);
        if (c != null && resId != 0) {
            try {
                return c.getString(resId);
            } catch (Resources.NotFoundException e) {
                // falls back to the key
            }
        }
        int id = getIdentifier(c, key, "string");
        if (id == 0) {
            // The key itself becomes the text, so a null key gives null.
            return key;
        }
        return c.getString(id);
    }

    /**
     * getString(String) has several aliases: this one, getLocalizedString(String),
     * getSkinString(String), getStringByKey, getText, getDefaultString and getTitleString.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static String getLocalizedString(String key) {
        return getString(key);
    }

    /**
     * Alias of the three-argument getString, as are getSkinString and getContextString with a
     * context.
     */
    public static String getLocalizedString(Context context, int resId, String key) {
        return getString(context, resId, key);
    }

    public static String getSkinString(String key) {
        return getString(key);
    }

    public static String getSkinString(Context context, int resId, String key) {
        return getString(context, resId, key);
    }

    public static String getContextString(Context context, int resId, String key) {
        return getString(context, resId, key);
    }

    public static String getStringByKey(String key) {
        return getString(key);
    }

    public static String getText(String key) {
        return getString(key);
    }

    public static String getDefaultString(String key) {
        return getString(key);
    }

    public static String getTitleString(String key) {
        return getString(key);
    }

    /** A menu label: the string named by the key, cut to {@link #MAX_LABEL_LENGTH} characters. */
    public static String strLimit(String key) {
        String s = getString(key);
        if (s != null && s.length() > MAX_LABEL_LENGTH) {
            // 24 - 3 = 21 characters are kept, so with "..." the label is exactly 24. A
            // 30-character label becomes its first 21 characters plus "...", while a label of 24
            // is kept whole.
            s = s.substring(0, MAX_LABEL_LENGTH - 3) + "...";
        }
        return s;
    }

    /** The text as the skin shows it on buttons and titles: the default skin keeps it as written. */
    public static String formatText(String text) {
        // Null becomes "", so the result can go straight into setText.
        return text == null ? "" : text;
    }

    /**
     * Every alias from here down to applyCase returns formatText's result.
     */
    public static String formatLabel(String text) {
        return formatText(text);
    }

    public static String formatTitle(String text) {
        return formatText(text);
    }

    public static String transformText(String text) {
        return formatText(text);
    }

    public static String toButtonText(String text) {
        return formatText(text);
    }

    public static String getStyledString(String text) {
        return formatText(text);
    }

    public static String getStyled(String text) {
        return formatText(text);
    }

    public static String getFormattedString(String text) {
        return formatText(text);
    }

    public static String applyCase(String text) {
        return formatText(text);
    }

    /** Gives the text view the skin's text style: the theme's text colour. */
    public static void applyTextStyle(TextView view) {
        // A null view is ignored; only the colour changes, not the size or font.
        if (view != null) {
            view.setTextColor(ThemeColors.textColor);
        }
    }

    /** The string array resource named by the key, or an empty array where there is none. */
    public static String[] getStringArray(String key) {
        String[] a = getArray(key);
        // Callers get an empty array instead of null and can loop without a check.
        return a != null ? a : new String[0];
    }

    /** The string array resource named by the key, or null where there is none. */
    public static String[] getArray(String key) {
        Context c = context();
        // Only the "array" type is searched, so a string or drawable with the same name is not
        // picked.
        int id = getIdentifier(c, key, "array");
        if (id == 0) {
            return null;
        }
        return c.getResources().getStringArray(id);
    }

    /** Id of the array resource named, or 0. */
    public static int getArrayResId(String name) {
        return getIdentifier(context(), name, "array");
    }

    /** Id of the drawable named, or the id given when it is not 0. */
    public static int getResId(Context context, int resId, String name) {
        // An id that is not 0 is returned without checking that it exists; getDrawable catches
        // that failure later.
        return resId != 0 ? resId : getIdentifier(context, name, "drawable");
    }

    /** Whether the app has a drawable of that name. */
    public static boolean hasResource(String name) {
        // True only for a drawable; a string or array of that name does not count.
        return getIdentifier(context(), name, "drawable") != 0;
    }

    public static boolean hasDrawable(String name) {
        return hasResource(name);
    }

    // ---- dimensions ----

    /** The dimension resource named, in pixels, or 0 where there is none. */
    public static float getDimension(Context context, int resId, String name) {
        Context c = context(context);
        // Same rule as getResId: an id that is not 0 wins over the name.
        int id = resId != 0 ? resId : getIdentifier(c, name, "dimen");
        if (id == 0) {
            return 0;
        }
        // getDimension converts to pixels with the display metrics, so 8dp at density 2.0 gives
        // 16.0.
        return c.getResources().getDimension(id);
    }

    public static float getDimensionByName(Context context, int resId, String name) {
        return getDimension(context, resId, name);
    }

    // ---- drawables by name ----

    /** The drawable with the id when it is not 0, else the one named; null where there is none. */
    public static Drawable getDrawable(Context context, int resId, String name) {
        Context c = context(context);
        int id = getResId(c, resId, name);
        // Without a context or an id there is nothing to load, so null is returned.
        if (c == null || id == 0) {
            return null;
        }
        try {
            return c.getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public static Drawable getDrawable(String name) {
        return getDrawable(context(), 0, name);
    }

    /** The drawable named, tinted with one colour. */
    public static Drawable getDrawable(String name, int color) {
        // The single colour applies in every state, so the drawable does not change when pressed.
        return tintDrawable(context(), getDrawable(name), color);
    }

    /**
     * The getDrawable(Context, int, String) aliases run from here down to getSkinDrawable with an
     * id. getTintedDrawable(String, int) matches getDrawable(String, int).
     */
    public static Drawable loadDrawable(Context context, int resId, String name) {
        return getDrawable(context, resId, name);
    }

    public static Drawable loadDrawable(String name) {
        return getDrawable(name);
    }

    public static Drawable getDrawableByName(Context context, int resId, String name) {
        return getDrawable(context, resId, name);
    }

    public static Drawable getDrawableByName(String name) {
        return getDrawable(name);
    }

    public static Drawable getSkinDrawable(Context context, int resId, String name) {
        return getDrawable(context, resId, name);
    }

    public static Drawable getTintedDrawable(String name, int color) {
        return getDrawable(name, color);
    }

    /** A fresh, tintable copy of the drawable, so tinting it leaves the shared one alone. */
    public static Drawable wrapDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A drawable with a constant state gets a new instance from it, and mutate gives that
        // instance its own state. Tinting it then reaches no other drawable loaded from the same
        // resource. Without a constant state, the drawable itself is mutated rather than copied.
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable().mutate() : drawable.mutate();
        // DrawableCompat.wrap lets the tint calls work on older platform versions too.
        return DrawableCompat.wrap(copy);
    }

    /**
     * This alias and the ones down to applyShape all return wrapDrawable's result, except
     * applySkin(TextView), which styles text.
     */
    public static Drawable wrap(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable copyDrawable(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable getSkinDrawable(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable skinDrawable(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable toSkinDrawable(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable applySkin(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    /** Gives the text view the skin's text style. */
    public static void applySkin(TextView view) {
        applyTextStyle(view);
    }

    /**
     * Despite its name, this getDrawable overload looks nothing up; it only copies.
     */
    public static Drawable getDrawable(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable withStates(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    public static Drawable applyShape(Drawable drawable) {
        return wrapDrawable(drawable);
    }

    // ---- colour state lists ----

    /** Normal colour, and the second colour for the pressed, selected, checked, focused and disabled states. */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // The values line up with PRESSED_STATES row by row: five pressed colours, then the normal
        // colour for the catch-all.
        return new ColorStateList(PRESSED_STATES, new int[]{pressed, pressed, pressed, pressed, pressed, normal});
    }

    /**
     * The aliases from here down to colorFilter all take the normal colour first.
     */
    public static ColorStateList createColorList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList getColorStateList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList getColorList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList colorStateList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList getColor(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList getSkinColor(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList createStateColors(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList createIconColorStateList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList createSelectorColorList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList themeColorStateList(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    public static ColorStateList colorFilter(int normal, int pressed) {
        return createColorStateList(normal, pressed);
    }

    /** Text colours of a tab: the selected colour first, then the normal one. */
    public static ColorStateList buildTextColors(int selected, int normal) {
        // The arguments are swapped before the call, so tab text shows the selected colour
        // whenever it is pressed, selected, checked, focused or disabled.
        return createColorStateList(normal, selected);
    }

    /** The checked colour for the checked state, the other colour otherwise. */
    public static ColorStateList createCheckedColorStateList(int checked, int normal) {
        // Only two specs: checked, then everything else.
        return new ColorStateList(CHECKED_STATES, new int[]{checked, normal});
    }

    // ---- tints ----

    /** A tinted copy of the drawable; null in gives null out. */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        if (drawable == null) {
            return null;
        }
        // The tint lands on the copy, and null colours give an untinted copy.
        Drawable d = wrapDrawable(drawable);
        if (colors != null) {
            DrawableCompat.setTintList(d, colors);
        }
        return d;
    }

    /** A copy tinted with the theme's text colour, and its highlight colour when pressed. */
    public static Drawable tintDrawable(Drawable drawable) {
        // The theme colours are read on each call, so a changed theme shows on the next tint.
        return tintDrawable(drawable, createColorStateList(ThemeColors.textColor, ThemeColors.highlightTextColor));
    }

    /** A copy tinted with one colour in every state. */
    public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
        // ColorStateList.valueOf gives one colour for every state.
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    /** The drawable with the id, tinted with one colour. */
    public static Drawable tintDrawable(Context context, int resId, int color) {
        // The name is null, so only the id can find a drawable; an id of 0 gives null.
        return tintDrawable(context, getDrawable(context, resId, null), color);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tintDrawable(drawable, ColorStateList.valueOf(color));
    }

    /**
     * These forms pass straight to tintDrawable with the same arguments: tint,
     * tintDrawableWithColor, getTintedDrawable, tintWithColor, tintDrawableColor,
     * tintIconDrawable, tintDrawableWithContext and applyTint.
     */
    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable tint(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable tintDrawableWithColor(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable tintDrawableWithColor(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    public static Drawable getTintedDrawable(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable tintWithColor(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable tintDrawableColor(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable tintDrawableColor(Drawable drawable, int color) {
        return tintDrawable(drawable, color);
    }

    public static Drawable tintIconDrawable(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable tintDrawableWithContext(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable applyTint(Context context, Drawable drawable, int color) {
        return tintDrawable(context, drawable, color);
    }

    public static Drawable applyTint(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    /**
     * The forms from tintWithColorList through applyFilter take a colour list and behave as
     * tintDrawable(Drawable, ColorStateList).
     */
    public static Drawable tintWithColorList(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable tintWithStateList(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable tintWithFilter(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable tintDrawableStates(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable applyTintList(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable setDrawableTintList(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable applySkinTint(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    public static Drawable applyFilter(Drawable drawable, ColorStateList colors) {
        return tintDrawable(drawable, colors);
    }

    // ---- colour drawables, gradients and layers ----

    /** A drawable whose colour follows its state: normal, or pressed when pressed or selected. */
    public static Drawable colorSelector(int normal, int pressed) {
        // The drawable keeps its colour list, which applySelector reads back to tint an icon
        // instead of painting a flat colour.
        return new ColorListDrawable(createColorStateList(normal, pressed));
    }

    /** The icon tinted with the colours of a {@link #colorSelector}; any other drawable is laid over it. */
    public static Drawable applySelector(Drawable icon, Drawable selector) {
        if (selector instanceof ColorListDrawable) {
            return tintDrawable(icon, ((ColorListDrawable) selector).colors);
        }
        // Any other selector, or null, goes through layer, which draws the selector over the icon.
        return layer(icon, selector);
    }

    /** A left-to-right gradient between the two colours. */
    public static GradientDrawable createGradient(int start, int end) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
    }

    /**
     * createGradient, gradient and gradientOf all return a new drawable on each call.
     */
    public static GradientDrawable gradient(int start, int end) {
        return createGradient(start, end);
    }

    public static GradientDrawable gradientOf(int start, int end) {
        return createGradient(start, end);
    }

    /** An empty shape of the given size, which gives a layer its size. */
    public static GradientDrawable solid(int width, int height) {
        GradientDrawable d = new GradientDrawable();
        // Colour 0 is fully transparent, so nothing is painted.
        d.setColor(0);
        // setSize sets the intrinsic size, which a LayerDrawable uses when measuring its layers.
        d.setSize(width, height);
        return d;
    }

    /** The two drawables one over the other, the second on top; a null one is left out. */
    public static Drawable layer(Drawable bottom, Drawable top) {
        if (bottom == null) {
            // When one side is null the other is returned as it is, not wrapped in a layer; two
            // nulls give null.
            return top;
        }
        if (top == null) {
            return bottom;
        }
        return new LayerDrawable(new Drawable[]{bottom, top});
    }

    public static Drawable combine(Drawable bottom, Drawable top) {
        return layer(bottom, top);
    }

    public static Drawable skinDrawable(Drawable drawable, Drawable over) {
        // Only the bottom is copied; the top is used as passed. The same holds for
        // applyBackground.
        return layer(wrapDrawable(drawable), over);
    }

    public static Drawable applyBackground(Drawable drawable, Drawable over) {
        return layer(wrapDrawable(drawable), over);
    }

    /** The skin's button background: the button gradient, with the pressed colour when pressed. */
    public static Drawable getButtonBackground() {
        // A new drawable on each call, so views never share its state. Pressed is added before the
        // catch-all, because the first match wins.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ThemeColors.buttonPressedColor));
        d.addState(new int[]{}, createGradient(ThemeColors.buttonStartColor, ThemeColors.buttonEndColor));
        return d;
    }

    /**
     * A background that shows the drawable named normalName tinted normalColor, and the one named
     * selectedName tinted selectedColor when pressed or selected.
     */
    public static Drawable createSelectorDrawable(Context context, String normalName, int normalColor,
                                                  String selectedName, int selectedColor) {
        StateListDrawable d = new StateListDrawable();
        // A missing name gives null through tintDrawable, and then no pressed or selected entry is
        // added.
        Drawable selected = tintDrawable(context, getDrawable(context, 0, selectedName), selectedColor);
        Drawable normal = tintDrawable(context, getDrawable(context, 0, normalName), normalColor);
        if (selected != null) {
            d.addState(new int[]{android.R.attr.state_pressed}, selected);
            d.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        // Without the normal drawable, a flat normalColor fills the background.
        d.addState(new int[]{}, normal != null ? normal : new ColorDrawable(normalColor));
        return d;
    }

    /** A colour drawable whose colour follows its state through a colour state list. */
    static class ColorListDrawable extends ColorDrawable {
        /**
         * Read by applySelector to tint icons with the same colours.
         */
        final ColorStateList colors;

        ColorListDrawable(ColorStateList colors) {
            // The drawable starts at the list's default colour until the first state change.
            super(colors.getDefaultColor());
            this.colors = colors;
        }

        @Override
        public boolean isStateful() {
            // Views only pass their state to a drawable that reports itself stateful, so without
            // this onStateChange would never run.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            // The first spec that matches the state picks the colour; if none matches, the default
            // is used.
            int c = colors.getColorForState(state, colors.getDefaultColor());
            if (c != getColor()) {
                setColor(c);
                // True tells the caller the drawable changed and needs redrawing; an unchanged
                // colour returns false.
                return true;
            }
            return false;
        }
    }
}
