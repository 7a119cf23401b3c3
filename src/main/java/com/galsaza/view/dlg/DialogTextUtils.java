/*
 * Pops a full-screen, focusable picker whose list is fed by a preset adapter. Tapping a row hands
 * its position, together with the adapter's whole list, to the preset click listener; the cancel
 * view only dismisses. The setters change only views or the adapter, so they work before or after
 * the pop-up is shown. The static text helpers all end in normalize, so they share its
 * null-to-empty rule and its entity decoding.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.adapter.PresetAdapter;
import com.galsaza.qasplayer.R;
import com.utils.glide.GlideMgtUtil;

import org.teleal.cling.support.playqueue.callback.keymapping.KeyMappingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset picker: a pop-up listing the speaker's preset slots under the title of what is to
 * be saved; a tap on a slot is told to the preset listener, and after a save the slot's former
 * content shows as the previous preset. Its static helpers make the text that rows and dialogs
 * show: names read from the speaker come with XML entities (&amp;amp; and the like) and stray
 * spaces, and preset lists are cut to the speaker's slots.
 */
public class DialogTextUtils extends PopupWindow {

    /**
     * Context for loading the previous preset's image.
     */
    private final Activity activity;
    private final TextView titleView;
    private final View previousLayout;
    private final TextView previousName;
    private final ImageView previousImage;
    private final PresetAdapter adapter;
    /**
     * Null until set; row taps are then ignored and the pop-up stays open.
     */
    private PresetAdapter.OnPresetClickListener presetClickListener;

    public DialogTextUtils(Activity activity) {
        // MATCH_PARENT in both directions fills the window, and true makes the pop-up focusable so
        // it receives key input such as back.
        super(LayoutInflater.from(activity).inflate(R.layout.dlg_preset_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        View root = getContentView();
        // Transparent, so only the layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleView = (TextView) root.findViewById(R.id.vtitle);
        previousLayout = root.findViewById(R.id.vpreset_currently);
        previousName = (TextView) root.findViewById(R.id.vpreset_name);
        previousImage = (ImageView) root.findViewById(R.id.vpreset_img);
        ListView list = (ListView) root.findViewById(R.id.vlist);
        adapter = new PresetAdapter(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (presetClickListener != null) {
                    // Hands over the adapter's full list, not just the tapped row, so the listener
                    // can look up any slot by index.
                    presetClickListener.onItemClick(position, adapter.getItems());
                }
            }
        });
        root.findViewById(R.id.vcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The name of what is to be saved into a slot. */
    public void setTitle(String title) {
        // A null title shows as an empty line; entities are decoded before display.
        titleView.setText(normalize(title));
    }

    public void setOnPresetClickListener(PresetAdapter.OnPresetClickListener listener) {
        presetClickListener = listener;
    }

    /** The speaker's preset slots. */
    public void setPresetList(List<KeyMappingItem> presets) {
        // Null becomes an empty list, so the adapter always has one to draw.
        adapter.setItems(presets == null ? new ArrayList<KeyMappingItem>() : presets);
    }

    /** Shows what the slot held before the last save. */
    public void setPreviousPreset(String name, String picUrl) {
        // Nothing in this class hides the block again, so it stays visible for the life of the
        // pop-up.
        previousLayout.setVisibility(View.VISIBLE);
        previousName.setText(toDisplayName(name));
        // Loaded through the shared Glide helper with its default config and no callback.
        GlideMgtUtil.loadStringRes(activity, previousImage, picUrl, GlideMgtUtil.defConfig, null);
    }

    /** Redraws the slots after one was saved. */
    public void updatePreset(KeyMappingItem preset) {
        // Only redraws from the adapter's list; the argument is not read, so the change must
        // already be in that list.
        adapter.notifyDataSetChanged();
    }

    /** Redraws the slots after the slot at {@code position} was emptied. */
    public void resetPreset(KeyMappingItem preset, int position) {
        // Like updatePreset, it redraws from the adapter's list and reads neither argument, so the
        // slot must already be emptied there.
        adapter.notifyDataSetChanged();
    }

    /** Decodes the XML entities in a name and trims it; null gives "". */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // &amp; is decoded last so it is undone only once: "&amp;lt;" becomes "&lt;", not "<".
        // Trim runs after decoding, so " A &amp; B " gives "A & B".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim();
    }

    /** A play queue title as shown: the name before its "_#~" save stamp. */
    public static String formatTitle(String title) {
        return toDisplayText(title);
    }

    /** A preset name as shown: the name before its "_#~" save stamp. */
    public static String toDisplayText(String text) {
        // Splits on the stamp and keeps the first piece: "Jazz_#~17" gives "Jazz", a name without
        // the stamp is kept whole, and null gives "".
        return normalize(text == null ? null : text.split("_#~")[0]);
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
        // Quotes are removed after decoding, so "&quot;Hi&quot;" gives Hi.
        return normalize(name).replace("\"", "");
    }

    /** The first {@code count} keys (all of them when there are fewer). */
    public static List<KeyMappingItem> limitToPresetCount(List<KeyMappingItem> keys, int count) {
        List<KeyMappingItem> out = new ArrayList<>();
        if (keys != null) {
            // Stops at whichever ends first; a count of zero or less, or null keys, gives an empty
            // list. The list is new, but its items are the same objects.
            for (int i = 0; i < keys.size() && i < count; i++) {
                out.add(keys.get(i));
            }
        }
        return out;
    }

    /** Exactly {@code size} keys: the list cut, or padded with empty keys. */
    public static List<KeyMappingItem> resizeList(List<KeyMappingItem> keys, int size) {
        List<KeyMappingItem> out = limitToPresetCount(keys, size);
        // Pads with new empty keys: three keys resized to six gives those three plus three blank
        // ones, while eight keys gives the first six.
        while (out.size() < size) {
            out.add(new KeyMappingItem());
        }
        return out;
    }
}
