/*
 * Lists one page of the phone's music from MusicLibrary under the My Music title, and lets a
 * caller turn off play-state redraws. Its static fields are shared by every instance and thread.
 * musicCache synchronizes single calls, but iterating it still needs a lock on the map.
 */
package com.galsaza.view.pagesmsccontent.mymusic.search;

import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.MyMusicFragment;
import com.skin.SkinStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lanvalia.mediaserver.MusicLibrary;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * The songs on this phone. selectedPosition is the row the lists share as selected (-1 for none);
 * musicCache holds the song entries the main screen loads in the background.
 */
public class MyMusicPlayState extends MyMusicFragment {
    public static int selectedPosition = -1;
    public static final Map<String, String> musicCache = Collections.synchronizedMap(new HashMap<String, String>());

    private boolean playStateEnabled = true;

    public MyMusicPlayState() {
        title = SkinStrings.getString("mymusic_My_Music");
    }

    /** With the play state off, the rows do not follow the playing song. */
    public void setPlayStateEnabled(boolean enabled) {
        this.playStateEnabled = enabled;
    }

    @Override
    public void refreshPlayStatus() {
        if (playStateEnabled) {
            super.refreshPlayStatus();
        }
    }

    @Override
    protected List<AlbumInfo> loadSongs() {
        Collection<AlbumInfo> songs = MusicLibrary.queryMusic(
                new MusicSplitPageItem(true, MusicLibrary.getPageSize(), 1, 2));
        // A null query result becomes an empty list. Any other result is copied into a new
        // ArrayList, so subclasses can iterate it and callers can change it without touching
        // MusicLibrary's collection.
        return songs == null ? new ArrayList<AlbumInfo>() : new ArrayList<AlbumInfo>(songs);
    }
}
