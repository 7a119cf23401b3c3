/*
 * Switches a menu service off and on again through Add More Services, starting from a launch
 * against a local speaker. The helper opens the page from the main menu and flips QQMusic's
 * switch. The test checks that the service's menu row disappears after the first flip and returns
 * after the second.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertTrue;

import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

/**
 * Add More Services from the program's start: a service switched off there leaves the main menu,
 * and switched on again comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMoreServicesJobTest {
    private final int ssdpPort = RouterImpl.port;
    /**
     * One driver for the test; the app launches only inside the test, after the speaker is
     * running.
     */
    private final UserDriver user = new UserDriver();
    private Speaker speaker;

    @After
    public void close() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    /** Opens Add More Services from the menu and flips QQMusic's switch there. */
    private void switchQQMusic() throws Exception {
        // The text is looked up within the row itself, so a row-level match is what gets clicked.
        user.click(UserDriver.find(user.row("vlist", "Add More Services"), "Add More Services"));
        assertTrue(user.waitFor(5, () -> user.find("Select to display on main") != null));
        // The switch is found inside QQMusic's own row, not by searching the page.
        user.click(user.row("vlist", "QQMusic").findViewById(R.id.vonoff));
    }

    @Test
    public void aServiceSwitchedOffLeavesTheMenuAndComesBack() throws Exception {
        speaker = new Speaker("Den", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
        user.launch(8);
        // The menu is filled only after the speaker is found, so this waits for the QQMusic row
        // before touching it.
        assertTrue(user.waitFor(10, () -> user.row("vlist", "QQMusic") != null));

        switchQQMusic();
        user.click("Back");
        // XIMALAYA still being listed shows the menu was rebuilt without QQMusic rather than left
        // empty.
        assertTrue(user.waitFor(5, () -> user.row("vlist", "QQMusic") == null && user.row("vlist", "XIMALAYA") != null));

        switchQQMusic();
        // Leaving with the system back, as opposed to the page's Back, must also bring the change
        // into the menu.
        user.back();
        assertTrue(user.waitFor(5, () -> user.row("vlist", "QQMusic") != null));
    }
}
