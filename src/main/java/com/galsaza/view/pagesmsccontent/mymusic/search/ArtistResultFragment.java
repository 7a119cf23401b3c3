/*
 * Narrows the phone's song list to one artist by exact, case-sensitive name. setArtistName also
 * sets the page title and must run before the page loads.
 */
package com.galsaza.view.pagesmsccontent.mymusic.search;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's songs by one artist.
 */
public class ArtistResultFragment extends MyMusicPlayState {
    private String artistName;

    public void setArtistName(String artistName) {
        this.artistName = artistName;
        this.title = artistName;
    }

    @Override
    protected List<AlbumInfo> loadSongs() {
        List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
        for (AlbumInfo song : super.loadSongs()) {
            // With no artist name set, nothing matches and the page shows empty.
            if (artistName != null && artistName.equals(song.artist)) {
                songs.add(song);
            }
        }
        return songs;
    }
}
