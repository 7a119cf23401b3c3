/*
 * Starts playback of Alpha through the shared start, opens the now-playing screen from its mini
 * bar, then checks the time bar's range, that a touch on the screen's empty edge doesn't press the
 * song row behind it, that a tap at the bar's middle seeks the speaker, and that Hide closes the
 * screen.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;

import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The now-playing screen's time bar spans the song, whose length the speaker reports from the
 * queue the app wrote; a tap half way along it moves the speaker there. The screen covers the song
 * list behind it: a tap on its empty part doesn't reach the list. Its Hide closes it.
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

        // A finger on the screen's empty edge where Bravo's row lies behind it.
        View bravo = (View) user.find("Bravo").getParent();
        View screen = bravo;
        // Walks up from Bravo's row to the sliding layout; the cast fails if no ancestor has that
        // id.
        while (screen.getId() != R.id.sliding_layout) {
            screen = (View) screen.getParent();
        }
        View panel = screen.findViewById(R.id.vplayctrl);
        // Waits for the panel to finish sliding in, so the touch below lands on it.
        assertTrue(user.waitFor(5, () -> panel.getTranslationY() == 0));
        int[] at = new int[2];
        int[] row = new int[2];
        screen.getLocationInWindow(at);
        bravo.getLocationInWindow(row);
        float x = 8;
        // 8 px in from the screen's left edge and 8 px below the top of Bravo's row, in the
        // screen's own coordinates.
        float y = row[1] - at[1] + 8;
        UserDriver.touch(screen, x, y);
        assertFalse(bravo.isPressed());
        // Half of 185 s is 92.5 s, so the checks below accept a position from 90 to 99.
        tap(user.byId("vseek_time"), 0.5f);

        assertTrue(user.waitFor(5, () -> speaker.position() >= 90));
        assertTrue(String.valueOf(speaker.position()), speaker.position() < 100);

        user.click("Hide");
        assertTrue(user.waitFor(5, () -> !user.byId("vseek_time").isShown()));
    }
}
