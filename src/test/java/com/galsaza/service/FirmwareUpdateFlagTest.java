package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.model.rightfrag_obervable.RightFragEvent;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.speaker.Speaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.teleal.cling.transport.RouterImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A speaker whose status reports new firmware: discovery through WAApplication lists it with the
 * update flag the device list, the about page and the forced-upgrade prompt read.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateFlagTest {
    private final int ssdpPort = RouterImpl.port;
    private Speaker speaker;
    private Observer observer;

    @After
    public void close() {
        // As when the app goes to the background: its heartbeat stops searching until the
        // foreground monitor takes the lock again.
        WAApplication.instance.releaseMulticastLock();
        RightFragObservable.getInstance().deleteObserver(observer);
        CallbackRegistry.getInstance().unregister(speaker.udn);
        speaker.close();
        RouterImpl.port = ssdpPort;
    }

    @Test
    public void newFirmwareIsFlaggedOnceWhileTheStatusSaysSo() throws Exception {
        speaker = new Speaker("Kitchen");
        speaker.offerFirmware("4.6.415145");
        speaker.serveHttpApi(80);
        // Each prompt's speaker as the prompt finds it in the device list. Apps left running by
        // earlier tests may list the speaker again as another item, so prompts are told apart by
        // item.
        final List<DeviceItem> prompted = Collections.synchronizedList(new ArrayList<DeviceItem>());
        final AtomicInteger refreshes = new AtomicInteger();
        observer = (o, arg) -> {
            String action = ((MessageMenuRightFragObject) arg).getType().action;
            if (action.equals(RightFragEvent.Action_Device_Added)) {
                refreshes.incrementAndGet();
            } else if (action.equals(RightFragEvent.Action_Update_Firmware_Fabriq)) {
                String uuid = ((MessageDataItem) ((MessageMenuRightFragObject) arg).getMessage()).strDevUUID;
                if (uuid.equals(speaker.udn)) {
                    prompted.add(DeviceRegistry.getInstance().findDevice(uuid));
                }
            }
        };
        RightFragObservable.getInstance().addObserver(observer);

        RouterImpl.port = speaker.ssdpPort();
        WAApplication.instance.serviceManager.search();
        // The forced-upgrade prompt looks the speaker up in the list, so it is listed by then.
        final DeviceItem[] listed = new DeviceItem[1];
        await(() -> {
            listed[0] = DeviceRegistry.getInstance().findDevice(speaker.udn);
            return listed[0] != null && prompted.contains(listed[0]);
        });
        DeviceItem item = listed[0];
        assertEquals(1, item.devInfoExt.getVerUpdateFlag());
        assertEquals("4.6.415145", item.devStatus.NewVer);
        assertEquals(1, Collections.frequency(prompted, item));
        assertFalse(prompted.contains(null));

        // Reading the same status again does not prompt again.
        int before = refreshes.get();
        WAApplication.mediaService.refreshDevice(speaker.udn);
        await(() -> refreshes.get() > before);
        assertEquals(1, Collections.frequency(prompted, item));

        // Once the speaker is up to date, a refresh clears the flag.
        speaker.offerFirmware(null);
        WAApplication.mediaService.refreshDevice(speaker.udn);
        await(() -> DeviceRegistry.getInstance().findDevice(speaker.udn).devInfoExt.getVerUpdateFlag() == 0);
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
