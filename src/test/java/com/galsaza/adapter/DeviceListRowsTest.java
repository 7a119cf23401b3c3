package com.galsaza.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.teleal.cling.transport.RouterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's device list, its rows built by DeviceListAdapter from their layouts; the first
 * speaker runs DuerOS. The menu beside the list names that speaker's inputs and marks the music
 * service last opened; native graphics draw the rows' pictures that the names lie on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceListRowsTest {
    private final int ssdpPort = RouterImpl.port;
    private final List<Speaker> speakers = new ArrayList<Speaker>();

    @After
    public void close() {
        for (Speaker s : speakers) {
            CallbackRegistry.getInstance().unregister(s.udn);
            s.close();
        }
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void rowsOfTwoSpeakersShowTheirNames() throws Exception {
        start("Pantry", "127.0.0.1").status("dueros_ver", "3.0.1");
        UserDriver user = new UserDriver();
        user.launch(8);
        start("Attic", "127.0.0.2");
        WAApplication.instance.serviceManager.search();
        assertTrue(user.screen(), user.waitFor(15, () -> user.row("vdslv", "Pantry") != null && user.row("vdslv", "Attic") != null));
        // A new user sees the list once they tap the first-start notice's word.
        user.click("I got it");
        assertTrue(user.byId("vdslv").isShown());

        // A music service opened from the menu is its chosen row when the user comes back.
        user.click("Back");
        user.click("TuneIn");
        assertTrue(user.waitFor(5, () -> user.find("My Station") != null));
        user.click("Back");
        View menu = user.find("Search");
        while (!(menu instanceof AdapterView)) {
            menu = (View) menu.getParent();
        }
        assertTrue(UserDriver.readsOnParent((TextView) UserDriver.find(menu, "TuneIn")));

        // The inputs close the menu's list: the user scrolls to its end.
        ((AdapterView<?>) menu).setSelection(((AdapterView<?>) menu).getCount() - 1);
        assertTrue(user.waitFor(2, () -> user.find("Line In") != null));
        for (String input : new String[] {"Line In", "Bluetooth", "Optical"}) {
            assertTrue(input, user.readsOnParent(input));
        }
    }

    @Test
    public void withoutWifiTwoMastersListTheirSlaveOnce() {
        WAApplication.instance.wifiAvailable = false;
        List<DeviceItem> items = new ArrayList<DeviceItem>();
        for (String role : new String[] {"master", "master", "slave"}) {
            DeviceItem item = new DeviceItem();
            item.uuid = "uuid:" + items.size();
            item.pendSlave = role;
            items.add(item);
        }
        assertEquals(items, new DeviceListAdapter(WAApplication.instance, null).sortForDisplay(items));
    }

    private Speaker start(String name, String ip) throws Exception {
        Speaker speaker = new Speaker(name, ip);
        speakers.add(speaker);
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        return speaker;
    }
}
