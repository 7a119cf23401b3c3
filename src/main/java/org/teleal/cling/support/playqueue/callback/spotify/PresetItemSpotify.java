/*
 * Adds preset fields to a queue source, with Volume and Press_type kept as text; toString shows
 * the preset name, key and queue name.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** A preset of a speaker's Spotify list: its name, key, press type and volume. */
public class PresetItemSpotify extends SourceItemBase {
    public String PresetName = "";
    public String PresetKey = "";
    public String Press_type = "";
    public String Volume = "";
    public boolean isChecked = false;

    @Override
    public String toString() {
        return "PresetItemSpotify [PresetName=" + PresetName + ", PresetKey=" + PresetKey + ", Name=" + Name + "]";
    }
}
