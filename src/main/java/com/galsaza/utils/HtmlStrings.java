/*
 * Builds HTML hint strings with inline img tags, and the Html.ImageGetter that turns each tag's
 * src into one of this app's drawables, optionally tinted. The hint getters compose their text
 * with img(). A screen then passes that text to Html.fromHtml together with a getter from
 * createImageGetter or createTintedImageGetter, and fromHtml calls getDrawable once per tag.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.skin.SkinStrings;

/**
 * Hint texts with an inline icon, for Html.fromHtml, and the image getters that draw those icons
 * from the app's drawables (an img tag's src is a drawable name).
 */
public class HtmlStrings {

    /**
     * A colour as "#RRGGBB", for a font tag.
     */
    public static String toHexColor(int color) {
        // Masking with 0xFFFFFF drops the alpha byte so exactly six digits remain; for example,
        // 0xFF336699 gives "#336699".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public static String toColorHex(int color) {
        return toHexColor(color);
    }

    private static String img(String drawable) {
        // The name must match a drawable resource; for any other name the getter returns null.
        return "<img src='" + drawable + "'/>";
    }

    public static String getImgTag() {
        return img("icon_check") + " ";
    }

    public static String getAlarmHint() {
        return "Tap " + img("devicemanage_alarmsetting_001_an") + " to set an alarm.";
    }

    public static String getBrowseFavoriteHint() {
        return "Browse music and tap " + img("select_icon_more") + " to add a song to your favorites.";
    }

    public static String getNowPlayFavoriteHint() {
        return "Or tap " + img("select_icon_menu_favorite") + " while a song is playing.";
    }

    /**
     * The empty playlist list's tip; it names the add control by the word on its picture.
     */
    public static String getAddPlaylistTip() {
        return "No playlists yet. Tap Add to make one.";
    }

    /**
     * The empty playlist's tip; it names the Edit button by its shown word.
     */
    public static String getEditPlaylistTip() {
        // SkinStrings supplies the current skin's label, so the tip names the button by the text
        // it actually shows.
        return "This playlist is empty. Tap " + SkinStrings.getString("mymusic_Edit") + " to add songs.";
    }

    public static Html.ImageGetter getImageGetter(Context context) {
        return createImageGetter(context);
    }

    public static Html.ImageGetter createImageGetter(Context context) {
        return createGetter(context, null);
    }

    /**
     * Like createImageGetter, with every icon drawn in color.
     */
    public static Html.ImageGetter createTintedImageGetter(Context context, int color) {
        return createGetter(context, color);
    }

    /**
     * tint is an Integer so that null can mean no tint; each returned getter keeps the context it
     * was built with.
     */
    private static Html.ImageGetter createGetter(final Context context, final Integer tint) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (context == null) {
                    return null;
                }
                // getIdentifier returns 0 when the app's package has no drawable of that name.
                int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                if (id == 0) {
                    return null;
                }
                // mutate gives this drawable its own state, so setTint does not recolor other uses
                // of the same resource.
                Drawable d = context.getResources().getDrawable(id).mutate();
                if (tint != null) {
                    d.setTint(tint);
                }
                // Html sizes the image from its bounds; without this call the icon would have zero
                // size.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
    }
}
