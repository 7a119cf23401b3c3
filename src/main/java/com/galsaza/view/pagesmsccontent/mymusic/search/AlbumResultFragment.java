/*
 * Narrows the phone's song list to one album by exact, case-sensitive name. setAlbumName also sets
 * the page title and must run before the page loads.
 */
package com.galsaza.view.pagesmsccontent.mymusic.search;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's songs of one album.
 */
public class AlbumResultFragment extends MyMusicPlayState {
    private String albumName;

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
        this.title = albumName;
    }

    @Override
    protected List<AlbumInfo> loadSongs() {
        List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
        for (AlbumInfo song : super.loadSongs()) {
            // With no album name set, nothing matches and the page shows empty.
            if (albumName != null && albumName.equals(song.album)) {
                songs.add(song);
            }
        }
        return songs;
    }
}
