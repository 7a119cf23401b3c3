/*
 * Starts a JmDNS responder on loopback that registers a _zentalia._tcp service named Kitchen, then
 * runs ServiceManager and waits on a latch for its onServiceAdded report. Robolectric's Wi-Fi
 * shadow gets a connection with the loopback address, so code that reads the Wi-Fi connection info
 * gets 127.0.0.1. The listener stores the service in an AtomicReference before it counts down, and
 * the await makes that write visible to the test thread.
 */
package com.zentalia.bonjour.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zentalia.bonjour.model.ZentaLiaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Speakers are found on the network by Bonjour: a speaker that advertises the app's service type
 * is reported with its address, port and uuid. The speaker here is a JmDNS responder on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceManagerTest {

    @Test
    public void reportsAnAdvertisedSpeakerWithItsAddressAndUuid() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(loopback);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        JmDNS speaker = JmDNS.create(loopback, "speaker");
        // The text argument becomes the TXT record, from which the uuid FF31ED0A is expected; the
        // type carries the .local. domain that the name passed to start leaves off.
        speaker.registerService(ServiceInfo.create("_zentalia._tcp.local.", "Kitchen", 8819, "uuid=FF31ED0A"));
        final CountDownLatch found = new CountDownLatch(1);
        final AtomicReference<ZentaLiaService> service = new AtomicReference<>();
        ServiceManager manager = new ServiceManager(app, new ServiceEventListener() {
            @Override
            public void onServiceAdded(ZentaLiaService s) {
                service.set(s);
                found.countDown();
            }

            @Override
            public void onServiceRemoved(ZentaLiaService s) {
            }

            @Override
            public void onServiceResolved(ZentaLiaService s) {
            }
        });
        // The finally block stops the manager and closes the responder even when an assertion
        // fails, so neither stays on the network for later tests.
        try {
            manager.start("_zentalia._tcp");
            // Discovery runs on other threads, so the wait has a 30-second bound, and a false
            // result fails the test.
            assertTrue(found.await(30, TimeUnit.SECONDS));
            assertEquals("Kitchen", service.get().getServiceName());
            assertEquals("127.0.0.1", service.get().getIp());
            assertEquals(8819, service.get().getPort());
            assertEquals("FF31ED0A", service.get().getUuid());
        } finally {
            manager.stop();
            speaker.close();
        }
    }
}
