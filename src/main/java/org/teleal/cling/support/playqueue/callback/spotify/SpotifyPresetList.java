/*
 * Holds presets as SourceItemBase, in the order SpotifyPresetListParser found them; the list
 * starts empty.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** A browsed Spotify preset list: its presets in order. */
public class SpotifyPresetList {
    public List<SourceItemBase> presets = new ArrayList<SourceItemBase>();
}
