/*
 * Checks FirmwareCheckAction against a loopback server that plays the speaker's HTTP API at
 * /httpapi.asp and records each command it is sent. Its reply to getStatusEx depends on how many
 * status reads have arrived and on newVersionAtRead, so each test sets when new firmware appears
 * before it calls check(). check() runs the main looper in program time until the result callback
 * fires. The tests then read the recorded command order and the status copied into the device.
 */
package com.galsaza.action.firmwarecheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsaza.app.LoopbackServer;
import com.galsaza.model.DeviceItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The firmware check: the speaker (a loopback server here) is told to look for new firmware, then
 * its status is read until it reports a new version, which the device's status takes over; a
 * speaker that never reports one ends the check after its reads with no update.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckActionTest {

    private HttpServer speaker;
    /**
     * Written on the server's thread and read on the test thread, hence a concurrent list.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();
    /** The status read at which the speaker first reports new firmware; 0 for never. */
    private volatile int newVersionAtRead;

    @Before
    public void startSpeaker() throws Exception {
        speaker = LoopbackServer.serve("/httpapi.asp", 200, exchange -> {
            // The command is the query with its command= prefix removed, for example StartCheck or
            // getStatusEx.
            String command = exchange.getRequestURI().getQuery().replaceFirst("^command=", "");
            commands.add(command);
            // The count includes the current read, because it was added above. With
            // newVersionAtRead 2, the first read answers VersionUpdate 0 and the second answers 1
            // with NewVer.
            long reads = commands.stream().filter("getStatusEx"::equals).count();
            // Any other command, such as StartCheck, gets a plain OK.
            String body = "OK";
            if (command.equals("getStatusEx")) {
                body = newVersionAtRead > 0 && reads >= newVersionAtRead
                        ? "{\"VersionUpdate\":\"1\",\"NewVer\":\"4.6.328\"}"
                        : "{\"VersionUpdate\":\"0\",\"NewVer\":\"\"}";
            }
            return body;
        });
    }

    @After
    public void stopSpeaker() {
        speaker.stop(0);
    }

    private Boolean check(DeviceItem device) throws Exception {
        final Boolean[] found = new Boolean[1];
        FirmwareCheckAction.check(RuntimeEnvironment.getApplication(), device, hasNew -> found[0] = hasNew);
        // At most 300 rounds, each with a 10 ms wall pause so the action's requests can reach the
        // server and 100 ms of looper time, which allows up to 30 seconds of program time.
        for (int i = 0; i < 300 && found[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return found[0];
    }

    private DeviceItem device() {
        DeviceItem device = new DeviceItem();
        // The device's IP carries the server's port as the speaker's address.
        device.IP = "127.0.0.1:" + speaker.getAddress().getPort();
        return device;
    }

    @Test
    public void findsTheNewFirmwareTheSpeakerReports() throws Exception {
        newVersionAtRead = 2;
        DeviceItem device = device();

        assertEquals(Boolean.TRUE, check(device));
        // One StartCheck, then status reads until the second one reports the update; no read
        // follows it.
        assertEquals("[StartCheck, getStatusEx, getStatusEx]", commands.toString());
        assertEquals("1", device.devStatus.VersionUpdate);
        assertEquals("4.6.328", device.devStatus.NewVer);
    }

    @Test
    public void endsWithNoUpdateAfterItsReads() throws Exception {
        newVersionAtRead = 0;
        DeviceItem device = device();

        assertEquals(Boolean.FALSE, check(device));
        // Without an update, the action is expected to stop after STATUS_TRIES status reads, plus
        // the one StartCheck.
        assertEquals(1 + FirmwareCheckAction.STATUS_TRIES, commands.size());
        assertEquals("0", device.devStatus.VersionUpdate);
    }
}
