/*
 * Checks the speaker's Alexa pages from launch with one HTTP-served speaker marked as signed in.
 * The test first checks the signed-in page's layout, then opens the language list from the
 * speaker's options. Finally it confirms a language change and reads the result back over the
 * speaker's HTTP API through alexaLanguage. close() frees the speaker and restores the global
 * discovery port.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsaza.app.UserDriver;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Amazon Alexa Settings from the program's start: a speaker signed in to Alexa shows its signed-in
 * page from the menu and opens its language list from its options; a language picked and
 * confirmed is the one the speaker then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlexaSettingsJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker speaker;

    @After
    public void close() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    /** The speaker's Alexa language, as its HTTP API reports it. */
    private static String alexaLanguage() throws Exception {
        // Reads the speaker on its own address and port 80, not through the app, so the answer is
        // what the speaker itself holds.
        try (InputStream in = new URL("http://127.0.0.1/httpapi.asp?command=getAlexaLanguage").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theLanguagePickedInAlexaSettingsIsTheSpeakers() throws Exception {
        speaker = new Speaker("Den", "127.0.0.1");
        // Set before the API is served and the app is launched, so the app sees a signed-in
        // speaker from its first request.
        speaker.alexaSignedIn(true);
        speaker.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
        user.launch(3);
        user.passFirstStart();

        // Selecting the speaker first puts its play queue in the content area, over any page opened before.
        assertTrue(user.waitFor(10, () -> UserDriver.find(user.byId("vfrag"), "CURRENT") != null));
        // The signed-in Alexa page from the menu: its Back has its word, the learn-more link lies below Sign Out.
        assertTrue(user.waitFor(10, () -> user.row("vlist", "Amazon Alexa") != null));
        user.click(UserDriver.find(user.row("vlist", "Amazon Alexa"), "Amazon Alexa"));
        assertTrue(user.waitFor(10, () -> user.find("Sign Out") != null));
        assertTrue(UserDriver.find((View) user.byId("alexa_back").getParent(), "Back") != null);
        View page = user.top().getWindow().getDecorView();
        // Measures and lays out the whole window at a fixed 1080 by 2400 px, so the window
        // locations read below are real positions.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 2400);
        int[] signOut = new int[2], link = new int[2];
        user.find("Sign Out").getLocationInWindow(signOut);
        user.byId("tv_learnMore").getLocationInWindow(link);
        // The link's top must be at or below Sign Out's bottom. For example, Sign Out at y 900 and
        // 120 high puts the link at 1020 or lower.
        assertTrue(link[1] >= signOut[1] + user.find("Sign Out").getHeight());

        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Den") != null));
        View row = user.row("vdslv", "Den");
        // The button's id is looked up by name in the resources of the app's own package.
        user.click(row.findViewById(row.getResources().getIdentifier("vmenu_setting_device", "id", row.getContext().getPackageName())));
        // Tapping inside waitFor retries until the popup exists and the row has been tapped.
        assertTrue(user.waitFor(2, () -> UserDriver.tapRow(user.popup(), "Amazon Alexa Settings")));
        assertTrue(user.waitFor(5, () -> user.find("English (United Kingdom/Ireland)") != null));
        // The speaker starts out holding en-US, so the later en-GB can only come from the
        // confirmed pick.
        assertEquals("en-US", alexaLanguage());

        user.click("English (United Kingdom/Ireland)");
        assertTrue(user.waitFor(2, () -> user.dialog() != null && UserDriver.find(user.dialog(), "Yes change") != null));
        user.clickIn(user.dialog(), "Yes change");

        assertTrue(user.waitFor(10, () -> user.find("Alexa is ready") != null));
        assertEquals("en-GB", alexaLanguage());
    }
}
