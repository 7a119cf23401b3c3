package com.galsaza.view.dlg;

import org.teleal.cling.support.playqueue.callback.b.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Text and list helpers for what rows and dialogs show: names read from the speaker come with XML
 * entities (&amp;amp; and the like) and stray spaces; preset lists are cut to the speaker's slots.
 */
public class DialogTextUtils {

    /** Decodes the XML entities in a name and trims it; null gives "". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim();
    }

    /** A play queue title as shown. */
    public static String formatTitle(String title) {
        return normalize(title);
    }

    /** A preset name as shown. */
    public static String toDisplayText(String text) {
        return normalize(text);
    }

    /** An album title as shown. */
    public static String formatText(String text) {
        return normalize(text);
    }

    /** A preset or alarm source name as shown. */
    public static String toDisplayName(String name) {
        return normalize(name);
    }

    /** The name decoded, with its double quotes taken out. */
    public static String stripQuotes(String name) {
        return normalize(name).replace("\"", "");
    }

    /** The first {@code count} keys (all of them when there are fewer). */
    public static List<b> limitToPresetCount(List<b> keys, int count) {
        List<b> out = new ArrayList<>();
        if (keys != null) {
            for (int i = 0; i < keys.size() && i < count; i++) {
                out.add(keys.get(i));
            }
        }
        return out;
    }

    /** Exactly {@code size} keys: the list cut, or padded with empty keys. */
    public static List<b> resizeList(List<b> keys, int size) {
        List<b> out = limitToPresetCount(keys, size);
        while (out.size() < size) {
            out.add(new b());
        }
        return out;
    }
}
