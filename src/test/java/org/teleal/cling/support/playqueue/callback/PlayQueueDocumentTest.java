package org.teleal.cling.support.playqueue.callback;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galsaza.model.AlbumInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;
import org.teleal.cling.support.playqueue.callback.spotify.b;

/**
 * A queue sent to a speaker reads back with its tracks, and a speaker's Spotify preset list reads
 * into presets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayQueueDocumentTest {

    @Test
    public void queueWrittenForSpeakerReadsBackWithTracks() {
        SourceItemBase source = new SourceItemBase();
        source.Name = "Morning & Co";
        source.Source = "Tidal";
        AlbumInfo track = new AlbumInfo();
        track.title = "Blue <Live>";
        track.artist = "Ann";
        track.album = "Songs";
        track.playUri = "http://host/a?x=1&y=2";

        SourceCurrentQueueItem queue = BrowseQueueHandler.parse(m.a(source, Arrays.asList(track, new AlbumInfo()), 1));

        assertEquals("Morning & Co", queue.Name);
        assertEquals("Tidal", queue.Source);
        assertEquals("2", queue.LastPlayIndex);
        assertEquals(2, queue.tracksList.size());
        AlbumInfo first = queue.tracksList.get(0);
        assertEquals("Blue <Live>", first.title);
        assertEquals("Ann", first.artist);
        assertEquals("Songs", first.album);
        assertEquals("http://host/a?x=1&y=2", first.playUri);
    }

    @Test
    public void spotifyPresetListReadsEachPreset() {
        String xml = "<PresetList><Preset><PresetName>Run</PresetName><PresetKey>1</PresetKey><Name>Run</Name>"
                + "<Volume>30</Volume></Preset><Preset><PresetName>Sleep</PresetName><PresetKey>2</PresetKey>"
                + "<Press_type>long</Press_type></Preset></PresetList>";

        b list = org.teleal.cling.support.playqueue.callback.spotify.a.a(xml);

        assertEquals(2, list.c.size());
        PresetItemSpotify run = (PresetItemSpotify) list.c.get(0);
        assertEquals("Run", run.PresetName);
        assertEquals("1", run.PresetKey);
        assertEquals("30", run.Volume);
        PresetItemSpotify sleep = (PresetItemSpotify) list.c.get(1);
        assertEquals("Sleep", sleep.PresetName);
        assertEquals("long", sleep.Press_type);
    }
}
