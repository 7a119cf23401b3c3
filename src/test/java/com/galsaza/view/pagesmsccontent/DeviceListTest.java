package com.galsaza.view.pagesmsccontent;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's device list from the program's start: two stand-in speakers on the network
 * are listed by name.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private final int ssdpPort = RouterImpl.port;
    private final List<Speaker> speakers = new ArrayList<Speaker>();

    @After
    public void close() {
        for (Speaker s : speakers) {
            s.close();
        }
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void listsBothSpeakersByName() throws Exception {
        speakers.add(new Speaker("Study", "127.0.0.1"));
        speakers.add(new Speaker("Hall", "127.0.0.2"));
        for (Speaker s : speakers) {
            s.serveHttpApi(80);
        }
        RouterImpl.port = Speaker.ssdpPort();
        UserDriver user = new UserDriver();
        user.launch(8);
        // The first start shows a hint over the list until the user taps it away.
        user.click(user.byId("vimg_know"));

        assertEquals(View.VISIBLE, user.byId("vdslv").getVisibility());
        assertTrue(user.waitFor(10, () -> user.row("vdslv", "Study") != null && user.row("vdslv", "Hall") != null));
    }
}
