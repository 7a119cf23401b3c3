/*
 * Opens an album's tracks by wrapping the album in an otherwise empty RhapsodyTrack and passing it
 * to setup in MODE_ALBUM.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyTrack;

/**
 * A Napster album page: the album's tracks.
 */
public class PlaceholderState extends TrackListFragment {

    public void setAlbum(RhapsodyAlbum album) {
        RhapsodyTrack albumTrack = new RhapsodyTrack();
        albumTrack.album = album;
        setup(MODE_ALBUM, albumTrack, null);
    }
}
