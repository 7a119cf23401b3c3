/*
 * Saves three plays through LastPlayedDao, the first song twice, and checks that the dao keeps one
 * row per song, puts the most recent play first and carries the song's duration through unchanged.
 */
package com.galsaza.database;

import static org.junit.Assert.assertEquals;

import com.galsaza.action.LastPlayedDao;
import com.galsaza.model.AlbumInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The database the app opens at start holds the recently played songs: newest first, one row a
 * song however often it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseFactoryTest {

    @Test
    public void recentlyPlayedSongsAreKeptNewestFirst() throws Exception {
        LastPlayedDao dao = new LastPlayedDao();
        dao.saveLastPlayed(song("http://nas.local/music/one.mp3", "One"));
        // The pauses keep the three saves apart in time, so the order checked below follows the
        // order in which they were made.
        Thread.sleep(5);
        dao.saveLastPlayed(song("http://nas.local/music/two.mp3", "Two"));
        Thread.sleep(5);
        dao.saveLastPlayed(song("http://nas.local/music/one.mp3", "One"));

        List<AlbumInfo> played = dao.getLastPlayed();
        // Three saves give two rows: the second save of one.mp3 takes the place of its first row,
        // so One, played last, comes before Two.
        assertEquals(2, dao.getLastPlayedCount());
        assertEquals("One", played.get(0).title);
        assertEquals("Two", played.get(1).title);
        assertEquals(215L, played.get(1).duration);
    }

    private static AlbumInfo song(String uri, String title) {
        AlbumInfo info = new AlbumInfo();
        info.playUri = uri;
        info.title = title;
        info.duration = 215;
        info.sourceType = "UPnPServer";
        return info;
    }
}
