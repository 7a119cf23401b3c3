/*
 * Connects and disconnects a Bluetooth speaker through the transmitter settings, starting from a
 * launch. The test opens the speaker's options popup and clicks Bluetooth Setting through the list
 * adapter. It then connects a found device and checks on the fake speaker that it is connected.
 * Finally it disconnects the device from the paired page and checks that it is gone from both the
 * speaker and the page.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galsaza.app.UserDriver;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.transport.RouterImpl;

/**
 * Bluetooth Setting from the program's start: a speaker's options open its Bluetooth transmitter's
 * search, which lists the two Bluetooth speakers nearby; the one tapped is connected, and the page of
 * paired devices then lists it with Disconnect, which disconnects it.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private Speaker speaker;

    @After
    public void close() {
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    /**
     * Null while the row or its control is missing, so it can be polled.
     */
    private View optionsControl() {
        View row = user.row("vdslv", "Den");
        return row == null ? null : row.findViewById(R.id.vmenu_setting_device);
    }

    @Test
    public void connectsAndDisconnectsABluetoothSpeaker() throws Exception {
        speaker = new Speaker("Den", "127.0.0.1");
        speaker.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
        user.launch(3);
        user.passFirstStart();
        // A row built while the speaker is still being listed may lack its options control.
        assertTrue(user.waitFor(10, () -> optionsControl() != null));
        user.click(optionsControl());
        assertTrue(user.waitFor(2, () -> user.popup() != null));
        // The popup lays out only the rows that fit, and Bluetooth Setting is its last: it is built
        // through the list's adapter.
        ListView options = user.popup().findViewById(R.id.vlist);
        // Each option view is built through the adapter, so Bluetooth Setting is reached even
        // though the popup did not lay it out.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View option = options.getAdapter().getView(i, null, options);
            if (option != null && UserDriver.find(option, "Bluetooth Setting") != null) {
                // The click goes through the list with the view, its position and its id, as a
                // real tap on the row would.
                options.performItemClick(option, i, options.getItemIdAtPosition(i));
            }
        }
        // The search must list both nearby devices before one is picked.
        assertTrue(user.waitFor(6, () -> user.row("vlist", "Patio Speaker") != null && user.row("vlist", "Desk Headphones") != null));

        user.click(user.row("vlist", "Desk Headphones"));
        // The arrow marks a paired, connected device on the next page.
        assertTrue(user.waitFor(8, () -> user.find("→") != null));
        // The connection is checked on the speaker itself, not just on the screen.
        assertEquals("Desk Headphones", speaker.bluetoothConnected());
        // A paired device's options offer Disconnect only while it is connected.
        user.click(user.find("→"));
        assertTrue(user.waitFor(2, () -> user.find("Disconnect") != null));
        user.click("Disconnect");
        // Both the speaker and the page must drop the connection.
        assertTrue(user.waitFor(5, () -> speaker.bluetoothConnected() == null && user.find("Disconnect") == null));
    }
}
