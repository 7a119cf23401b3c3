/*
 * Passes the source, album list, start index and any extra arguments unchanged to
 * PlaybackService.playQueue, which plays them.
 */
package com.galsaza.service;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** Plays a source's tracks on the selected speaker, as PlaybackService does. */
public class PlayQueueHelper {
    public static void playQueue(SourceItemBase source, List<AlbumInfo> albums, int index, Object... extra) {
        PlaybackService.playQueue(source, albums, index, extra);
    }
}
