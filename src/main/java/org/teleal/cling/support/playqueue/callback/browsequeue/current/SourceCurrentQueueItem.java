/*
 * Adds a track list to the source fields; BrowseQueueHandler appends one AlbumInfo per TrackN
 * element, in document order.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** The queue a speaker is playing: its source fields and its tracks. */
public class SourceCurrentQueueItem extends SourceItemBase {
    public List<AlbumInfo> tracksList = new ArrayList<AlbumInfo>();
}
