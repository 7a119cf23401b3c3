package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.action.SlaveDeviceApi;
import com.galsaza.action.WifiConnector;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.teleal.cling.transport.RouterImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Grouping two stand-in speakers (127.0.0.1 and 127.0.0.2) through the app's multiroom commands, as
 * the device list's drag does, and the group state the app reads back from the master.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerGroupTest {
    private final int ssdpPort = RouterImpl.port;
    private final List<Speaker> speakers = new ArrayList<Speaker>();

    @After
    public void close() {
        WAApplication.instance.releaseMulticastLock();
        for (Speaker s : speakers) {
            CallbackRegistry.getInstance().unregister(s.udn);
            s.close();
        }
        DeviceGroupManager.getInstance().clearGroups();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void aSpeakerJoinsAnotherAndUngroupingReturnsBothToMasters() throws Exception {
        final DeviceItem master = discover("Kitchen", "127.0.0.1");
        final DeviceItem slave = discover("Den", "127.0.0.2");
        WAApplication.instance.selectedDevice = master;
        DeviceService masterService = CallbackRegistry.getInstance().get(master.uuid);

        // The master's Wi-Fi key first, then the joining speaker connects to the master's network.
        final boolean[] sent = new boolean[1];
        SlaveDeviceApi.getWifiSecurity(master, new SlaveDeviceApi.WifiSecurityCallback() {
            @Override
            public void onSuccess(String psk, String keyType) {
                master.devStatus.psk = psk;
                WifiConnector.connectMasterAp(slave, master);
                sent[0] = true;
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        await(() -> sent[0]);
        await(() -> slaveList(master).size() == 1);
        DeviceItem listed = slaveList(master).get(0);
        assertEquals("127.0.0.2", listed.IP);
        assertEquals(slave.uuid, listed.uuid);
        assertEquals(master.uuid, listed.Router);

        masterService.refresh();
        await(() -> DeviceGroupManager.getInstance().getSlaves(master.uuid).size() == 1);
        DeviceItem grouped = DeviceGroupManager.getInstance().getSlaves(master.uuid).get(0);
        assertEquals(slave.uuid, grouped.uuid);
        assertEquals("slave", grouped.pendSlave);

        final String[] reply = new String[1];
        SlaveDeviceApi.exitGroup(master, slave.IP, new SlaveDeviceApi.StringResultCallback() {
            @Override
            public void onSuccess3(String message) {
                reply[0] = message;
            }

            @Override
            public void onError(Throwable t) {
                reply[0] = "error: " + t;
            }
        });
        await(() -> reply[0] != null);
        assertEquals("OK", reply[0].trim());
        assertTrue(slaveList(master).isEmpty());
        masterService.refresh();
        await(() -> DeviceGroupManager.getInstance().getSlaves(master.uuid).isEmpty());
        assertNull(DeviceGroupManager.getInstance().findSlave(slave.uuid));
        assertNull(DeviceGroupManager.getInstance().findSlave(master.uuid));
        assertTrue(slaveList(slave).isEmpty());
    }

    /** Starts a speaker on that address with its HTTP command API and waits until the app lists it. */
    private DeviceItem discover(String name, String ip) throws Exception {
        final Speaker speaker = new Speaker(name, ip);
        speakers.add(speaker);
        speaker.serveHttpApi(80);
        RouterImpl.port = speaker.ssdpPort();
        WAApplication.instance.serviceManager.search();
        await(() -> CallbackRegistry.getInstance().get(speaker.udn) != null);
        DeviceItem item = CallbackRegistry.getInstance().get(speaker.udn).getDeviceItem();
        await(() -> name.equals(item.devStatus.ssid));
        return item;
    }

    /** The slave list the app reads from that speaker. */
    private static List<DeviceItem> slaveList(DeviceItem item) throws Exception {
        final Object[] got = new Object[1];
        SlaveDeviceApi.getSlaveList(item, new SlaveDeviceApi.SlaveListCallback() {
            @Override
            public void onSlaveListLoaded(List<DeviceItem> slaves) {
                got[0] = slaves;
            }

            @Override
            public void onError(Throwable t) {
                got[0] = t;
            }
        });
        await(() -> got[0] != null);
        assertTrue(String.valueOf(got[0]), got[0] instanceof List);
        @SuppressWarnings("unchecked")
        List<DeviceItem> slaves = (List<DeviceItem>) got[0];
        return slaves;
    }

    /** Waits up to ten seconds for the condition, running the main looper's posted work meanwhile. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
