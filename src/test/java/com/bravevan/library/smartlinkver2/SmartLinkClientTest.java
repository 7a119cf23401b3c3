package com.bravevan.library.smartlinkver2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.wiimu.util.EZLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi set-up by EasyLink, as the linking page runs it: the phone's network name and the typed
 * password reach a speaker listening on loopback as packet lengths, and the speaker's
 * "STOP_EZLINK:ip" answer on port 5789 ends the sending. The phone's network is 127.0.0.1 with a
 * full netmask, so the broadcast address the client works out is loopback too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartLinkClientTest {

    private SmartLinkClient client;

    @After
    public void tearDown() {
        if (client != null) {
            client.stop();
            client.closeSockets();
        }
    }

    @Test
    public void sendsTheNetworkAndPasswordUntilTheSpeakerAnswers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.netmask = 0xffffffff;
        shadowOf(wm).setDhcpInfo(dhcp);

        try (DatagramSocket speaker = new DatagramSocket(new InetSocketAddress("127.0.0.1", EZLink.SEND_PORT))) {
            speaker.setSoTimeout(5000);
            final CountDownLatch rounds = new CountDownLatch(1);
            client = new SmartLinkClient(app);
            client.setProductType(com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType.MAINMUZO);
            client.setListener(new SmartLinkListener() {
                @Override
                public void onCodeSent(Map ssdpIps) {
                    rounds.countDown();
                }
            });
            client.start("pa55word");

            byte[] data = readOneRound(speaker);
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(4);
            expected.write("Home".getBytes(StandardCharsets.UTF_8));
            expected.write(8);
            expected.write("pa55word".getBytes(StandardCharsets.UTF_8));
            expected.write(new byte[]{127, 0, 0, 1});
            int sum = 0;
            for (byte b : expected.toByteArray()) {
                sum += b & 0xff;
            }
            expected.write(sum & 0xff);
            assertArrayEquals(expected.toByteArray(), data);
            assertTrue("the page is told after each round", rounds.await(5, TimeUnit.SECONDS));

            byte[] stop = "STOP_EZLINK:127.0.0.1".getBytes(StandardCharsets.UTF_8);
            speaker.send(new DatagramPacket(stop, stop.length, InetAddress.getByName("127.0.0.1"), 5789));
            long end = System.currentTimeMillis() + 5000;
            while (EZLink.isRunning() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertFalse("the speaker's answer stops the sending", EZLink.isRunning());
        }
    }

    /** Reads packet lengths as the speaker does: waits for the guide, then position/value pairs. */
    private static byte[] readOneRound(DatagramSocket speaker) throws Exception {
        byte[] buffer = new byte[2048];
        int[] guide = {1003, 1002, 1001, 1000};
        int matched = 0;
        while (matched < guide.length) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            speaker.receive(p);
            matched = p.getLength() == guide[matched] ? matched + 1 : (p.getLength() == guide[0] ? 1 : 0);
        }
        List<Integer> bytes = new ArrayList<>();
        while (true) {
            DatagramPacket position = new DatagramPacket(buffer, buffer.length);
            speaker.receive(position);
            if (position.getLength() == guide[0]) {
                break;
            }
            assertEquals(512 + bytes.size(), position.getLength());
            DatagramPacket value = new DatagramPacket(buffer, buffer.length);
            speaker.receive(value);
            bytes.add(value.getLength() - 256);
        }
        byte[] out = new byte[bytes.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (int) bytes.get(i);
        }
        return out;
    }
}
