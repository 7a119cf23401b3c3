/*
 * Opens the Spotify entry from the main menu with one HTTP-served speaker, accepts the link
 * dialog, and checks which activity the app starts and that the dialog is gone. start() brings up
 * the speaker and swaps in its discovery port; stop() closes the speaker and restores the port.
 */
package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsaza.app.UserDriver;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.transport.RouterImpl;

/**
 * Spotify from the main menu: its row opens the page with the dialog that launches the Alexa app,
 * where Spotify is linked; without that app installed, OK opens the app's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class SpotifyJobTest {
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;

    @Before
    public void start() throws Exception {
        speaker = new Speaker("Den", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
    }

    @After
    public void stop() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void okOpensTheAlexaAppStorePage() throws Exception {
        UserDriver user = new UserDriver();
        user.launch(8);
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Spotify") != null));
        user.click(UserDriver.find(user.row("vlist", "Spotify"), "Spotify"));
        assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), "Link Music Service") != null));
        user.clickIn(user.dialog(), "OK");

        // Robolectric records started activities instead of running them, so the intent that OK
        // fired is read back from the application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.amazon.dee.app", store.getDataString());
        // Checked right after the click: OK itself dismisses the dialog.
        assertTrue(user.dialog() == null);
    }
}
