/*
 * Holds one regular and one bold Typeface for the whole app, read from asset files through the
 * static application context and kept in a lazily created singleton. load() reads both faces
 * together, and getRegular and getBold call it on first use. Every other getter only forwards to
 * one of those two. All face access is synchronized on the instance, so concurrent first callers
 * read the assets once.
 */
package com.skin.font;

import android.content.Context;
import android.graphics.Typeface;

import com.galsaza.app.WAApplication;

/**
 * The skin's fonts, made from the app's font assets: a regular face for body, content and button
 * text, and a bold one for titles. {@link #load()} reads them; a getter called first loads them.
 */
public class FontConfig {
    /** Asset of the regular face. */
    public static final String REGULAR_FONT = "fonts/Gotham-Book.ttf";
    /** Asset of the bold face. */
    public static final String BOLD_FONT = "fonts/Helvetica-Bold.otf";

    private static FontConfig instance;

    private Typeface regular;
    private Typeface bold;

    public static synchronized FontConfig getInstance() {
        if (instance == null) {
            instance = new FontConfig();
        }
        return instance;
    }

    /** Reads both faces from the assets; a face that cannot be read falls back to the system's. */
    public synchronized void load() {
        Context context = WAApplication.instance;
        regular = create(context, REGULAR_FONT, Typeface.DEFAULT);
        bold = create(context, BOLD_FONT, Typeface.DEFAULT_BOLD);
    }

    /**
     * Never returns null, so after one load() both fields are set and the getters stop loading. If
     * there is no context yet, the system faces are cached until load() is called again.
     */
    private static Typeface create(Context context, String asset, Typeface fallback) {
        if (context == null) {
            return fallback;
        }
        try {
            // A missing or unreadable asset surfaces as a RuntimeException from createFromAsset,
            // which is why only that type is caught.
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public synchronized Typeface getRegular() {
        if (regular == null) {
            // load() rereads both faces, not just the missing one.
            load();
        }
        return regular;
    }

    public synchronized Typeface getBold() {
        if (bold == null) {
            load();
        }
        return bold;
    }

    /** Asset path of the regular face. */
    public String getFontName() {
        return REGULAR_FONT;
    }

    public Typeface getTypeface() {
        return getRegular();
    }

    public Typeface getRegularFont() {
        return getRegular();
    }

    public Typeface getDefaultFont() {
        return getRegular();
    }

    public Typeface getCurrentFont() {
        return getRegular();
    }

    public Typeface getTextFont() {
        return getRegular();
    }

    public Typeface getBodyFont() {
        return getRegular();
    }

    public Typeface getBodyTypeface() {
        return getRegular();
    }

    public Typeface getContentTypeface() {
        return getRegular();
    }

    public Typeface getButtonFont() {
        return getRegular();
    }

    public Typeface getButtonTypeface() {
        return getRegular();
    }

    public Typeface getBoldFont() {
        return getBold();
    }

    public Typeface getTitleFont() {
        return getBold();
    }
}
