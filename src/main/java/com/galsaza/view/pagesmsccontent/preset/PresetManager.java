/*
 * Sends an item to one of three inherited save methods, chosen by the data it carries. The three
 * show methods are other names for addPreset.
 */
package com.galsaza.view.pagesmsccontent.preset;

import com.galsaza.model.PresetModeItem;
import com.galsaza.view.pagesmsccontent.PresetFragment;

/**
 * Saves an item into one of the device's preset slots from pages that are not PresetFragments: it
 * runs PresetFragment's picker and save flow without being attached. The item must carry the
 * activity and the parent view the picker is shown over.
 */
public class PresetManager extends PresetFragment {

    /**
     * A stream with a play URL is saved with it; an album list is saved with its albums; anything
     * else as the preset list entry alone. Items without a stream leave Url empty or null.
     */
    public void addPreset(PresetModeItem item) {
        // A null item is ignored and nothing is shown.
        if (item == null) {
            return;
        }
        // A non-empty Url wins, so an item with both a Url and an album list is saved by URL
        // alone.
        if (item.Url != null && !item.Url.isEmpty()) {
            savePresetWithUrl(item);
        } else if (item.albumlist != null) {
            savePresetWithAlbums(item);
        } else {
            savePresetFromList(item);
        }
    }

    public void showPreset(PresetModeItem item) {
        addPreset(item);
    }

    public void showPresetView(PresetModeItem item) {
        addPreset(item);
    }

    public void showPresetMode(PresetModeItem item) {
        addPreset(item);
    }
}
