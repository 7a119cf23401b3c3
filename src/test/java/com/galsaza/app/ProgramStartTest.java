/*
 * Checks the program's start with ProgramLauncher. The application object is already WAApplication
 * before anything is launched, and the splash opens first and is finishing after five seconds of
 * program time. The second activity is the main screen, still open, and its visible text includes
 * DEVICE LIST.
 */
package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: WAApplication first, then the splash, which opens the main screen with its device list
 * and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    @Test
    public void startsAndShowsTheMainScreen() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), WAApplication.instance);
        List<Activity> opened = ProgramLauncher.launch();

        assertTrue(opened.get(0) instanceof Splash2Activity);
        assertTrue(opened.get(0).isFinishing());
        Activity main = opened.get(1);
        assertEquals(MusicContentPagersActivity.class, main.getClass());
        assertFalse(main.isFinishing());
        StringBuilder screen = new StringBuilder();
        ProgramLauncher.describe(main.getWindow().getDecorView(), 0, screen);
        // describe wraps texts in quotes, so this matches a whole text, not part of a longer one.
        assertTrue(screen.toString(), screen.toString().contains("\"DEVICE LIST\""));
    }
}
