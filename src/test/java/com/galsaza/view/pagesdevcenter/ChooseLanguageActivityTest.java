/*
 * Checks the language page against a speaker faked by a loopback HTTP server that logs each
 * request's query string. Setup pauses frame callbacks and starts the server, then makes it the
 * app's last device. The test sets a property whose mask names two languages and builds the page.
 * It picks the second row and then advances the main looper until the property changes or 10 s
 * pass.
 */
package com.galsaza.view.pagesdevcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.galsaza.app.LoopbackServer;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.qasplayer.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speaker's language: the page lists the languages the speaker's mask names, and picking
 * another one sends it to the speaker (a loopback server here), which the page then keeps as the
 * current one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageActivityTest {

    private HttpServer speaker;
    /**
     * Written by the server thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void startSpeaker() throws Exception {
        // Frames come with the clock, so the loading dialog's endless spin does not drive it.
        ShadowChoreographer.setPaused(true);
        // Every request is answered "OK", so each command the page sends counts as accepted.
        speaker = LoopbackServer.serve("/httpapi.asp", 200, exchange -> {
            commands.add(exchange.getRequestURI().getQuery());
            return "OK";
        });
        DeviceItem device = new DeviceItem();
        // The address includes the bound port, so the app sends its commands to this server.
        device.IP = "127.0.0.1:" + speaker.getAddress().getPort();
        WAApplication.instance.lastDevice = device;
    }

    @After
    public void stopSpeaker() {
        speaker.stop(0);
    }

    @Test
    public void pickingALanguageSendsItToTheSpeaker() throws Exception {
        DeviceProperty property = new DeviceProperty();
        // The mask value is 12, which has exactly two bits set, so the page must list two
        // languages.
        property.languages = (1 << 2) | (1 << 3);
        property.language = "en_us";
        // The page reads this static when it is built, so it must be set before buildActivity.
        ChooseLanguageActivity.deviceProperty = property;
        ChooseLanguageActivity activity = Robolectric.buildActivity(ChooseLanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.vlist);
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is the second of the two listed languages.
        shadowOf(list).performItemClick(1);
        // The real sleep lets the app's HTTP thread run, and idleFor moves the looper clock ahead
        // 100 ms so posted results are delivered. The loop ends once the page stores the new
        // language, or after 10 s of wall time.
        for (long end = System.currentTimeMillis() + 10000; !"Ger_de".equals(property.language) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The full command list is the failure message.
        assertTrue(commands.toString(), commands.contains("command=setLanguage:Ger_de"));
        assertEquals("Ger_de", property.language);
    }
}
