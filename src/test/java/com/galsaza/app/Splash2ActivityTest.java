package com.galsaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app starts as its manifest says: WAApplication first, then the splash, which opens the main
 * screen after two and a half seconds and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class Splash2ActivityTest {

    @Test
    public void splashOpensTheMainScreenAndCloses() {
        assertSame(RuntimeEnvironment.getApplication(), WAApplication.instance);
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MusicContentPagersActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
