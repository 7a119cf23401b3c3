/*
 * Seeds the phone's media store with three songs, stores one favorite and three played songs, and
 * checks that RecentItemsProvider returns only the phone songs, once each.
 */
package com.galsaza.action;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.MediaStore;
import org.lanvalia.mediaserver.PhoneMediaServer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.mymusic.PhoneSongsStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * My music's recent list: the phone's songs among the favorites and the recently played, each
 * once; songs from other sources are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentItemsProviderTest {

    /**
     * Sets only the fields the test needs: title, play URL and source.
     */
    private static AlbumInfo song(String title, String uri, String source) {
        AlbumInfo info = new AlbumInfo();
        info.title = title;
        info.playUri = uri;
        info.sourceType = source;
        return info;
    }

    @Test
    public void recentListsPhoneSongsFromFavoritesAndPlayed() throws Exception {
        // Registers the test provider under the media authority, so the inserts below and the song
        // reload both use it.
        Robolectric.setupContentProvider(PhoneSongsStart.MediaProvider.class, "media");
        for (String title : new String[]{"One", "Two", "Three"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Audio.Media.TITLE, title);
            row.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
            WAApplication.instance.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        // Reloads after the inserts, so PhoneMediaServer sees the three rows.
        PhoneMediaServer.reloadSongs(WAApplication.instance);

        // Three is both a favorite and played, which tests that a duplicate appears only once.
        new AlbumInfoStore().addFavorite(song("Three", "http://##:9898/audio-item-3", "MyMusic"));
        LastPlayedDao played = new LastPlayedDao();
        played.saveLastPlayed(song("One", "http://##:9898/audio-item-1", "MyMusic"));
        played.saveLastPlayed(song("Three", "http://##:9898/audio-item-3", "MyMusic"));
        // Two is played from a UPnPServer source, so it must be left out even though a phone song
        // has the same title.
        played.saveLastPlayed(song("Two", "http://nas.local/audio-item-2", "UPnPServer"));

        List<String> titles = new ArrayList<>();
        for (AlbumInfo info : RecentItemsProvider.getRecentItems()) {
            titles.add(info.title);
        }
        // Expects only One and Three, once each, in this order.
        assertEquals("[One, Three]", titles.toString());
    }
}
