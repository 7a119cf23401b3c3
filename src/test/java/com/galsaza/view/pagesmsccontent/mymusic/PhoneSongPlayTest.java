/*
 * Plays Bravo through the shared start, then opens the URL the speaker received, as the speaker
 * would, and compares what it serves with the bytes song() wrote for Bravo.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/**
 * A phone song tapped in My Music → Phone reaches the speaker with the phone's address in its URL,
 * and that URL serves the song's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSongPlayTest extends PhoneSongsStart {

    @Test
    public void aPhoneSongReachesTheSpeakerWithAUrlServingItsBytes() throws Exception {
        // Bravo is the second song inserted, so the speaker must be on track 2.
        play("Bravo", 2);

        String url = speaker.trackUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("bytes of Bravo", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
