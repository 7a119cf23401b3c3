package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The now-playing screen's time bar spans the song, whose length the speaker reports from the
 * queue the app wrote; a tap half way along it moves the speaker there.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingSeekTest extends PhoneSongsStart {

    @Test
    public void seekingFromTheNowPlayingScreenMovesTheSpeaker() throws Exception {
        play("Alpha", 1);
        assertTrue(user.waitFor(10, () -> user.find("Alpha - Ann") != null));
        user.click("Alpha - Ann");
        // Alpha is 185 s long.
        assertTrue(user.waitFor(10, () -> user.byId("vseek_time").isShown() && ((SeekBar) user.byId("vseek_time")).getMax() == 185));

        tap(user.byId("vseek_time"), 0.5f);

        assertTrue(user.waitFor(5, () -> speaker.position() >= 90));
        assertTrue(String.valueOf(speaker.position()), speaker.position() < 100);
    }
}
