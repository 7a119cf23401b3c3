/*
 * Exercises the reboot-test page inside ContainerActivity against a loopback HTTP server, which
 * records the query of each request to /httpapi.asp and answers OK. openPage must run before each
 * test: it points lastDevice at the server's port before the activity is built, so the page's
 * requests reach this server. The test clicks Start and waits for a reboot command and a running
 * timer. It then posts an online event on EventBus and checks that the longest and shortest labels
 * take the current time and that a second reboot follows. stopSpeaker destroys the activity and
 * then stops the server.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galsaza.app.LoopbackServer;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The reboot test: Start reboots the speaker (a loopback server here) and times it until the
 * speaker is back online, which shows as its longest and shortest time; then it reboots it again.
 */
@RunWith(RobolectricTestRunner.class)
public class RebootTestFragmentTest {
    private static final String UUID = "uuid:reboot-speaker";

    private HttpServer speaker;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private ActivityController<ContainerActivity> page;
    private ContainerActivity activity;

    @Before
    public void openPage() throws Exception {
        // Frames come with the clock, so the loading dialog's endless spin does not drive it.
        ShadowChoreographer.setPaused(true);
        // The server's thread adds to commands while the test thread reads it, which is why the
        // list is a CopyOnWriteArrayList.
        speaker = LoopbackServer.serve("/httpapi.asp", 200, exchange -> {
            commands.add(exchange.getRequestURI().getQuery());
            return "OK";
        });
        DeviceItem device = new DeviceItem();
        device.uuid = UUID;
        // The port is part of IP, so the page's requests go to the free port the loopback server
        // took.
        device.IP = "127.0.0.1:" + speaker.getAddress().getPort();
        WAApplication.instance.lastDevice = device;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        // This tag names the page the container is to show.
        intent.putExtra("FRAGMENT_TAG", "device_reboot_unit_test");
        page = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
        activity = page.get();
    }

    @After
    public void stopSpeaker() {
        page.pause().stop().destroy();
        speaker.stop(0);
    }

    /**
     * Polls for up to 10 seconds of wall time. Each round sleeps 20 ms so background threads can
     * run, then advances the main looper by 100 ms of simulated time so posted timers and UI
     * updates run. That makes at most about 500 rounds, or about 50 simulated seconds. The last
     * check is returned, so a timeout gives false rather than throwing.
     */
    private boolean waitFor(BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startRebootsTheSpeakerAndTimesItsReturn() throws Exception {
        activity.findViewById(R.id.btn_start).performClick();
        assertTrue(commands.toString(), waitFor(() -> commands.contains("command=reboot")));
        // The timer has started once its label is neither "0.0" nor empty.
        assertTrue(waitFor(() -> !"0.0".equals(text(R.id.tv_current_lable)) && !text(R.id.tv_current_lable).isEmpty()));

        // The event carries the device's IP and the same uuid as lastDevice. The labels are read
        // straight after post, with no looper idle, so these assertions rely on the page handling
        // the event during post.
        EventRebootMessage online = new EventRebootMessage(WAApplication.instance.lastDevice.IP, 4);
        online.setUpnp_uuid(UUID);
        EventBus.getDefault().post(online);
        String time = text(R.id.tv_current_lable);
        assertEquals(time, text(R.id.tv_max_lable));
        assertEquals(time, text(R.id.tv_min_lable));
        // A count of exactly 2 shows that one more reboot followed the speaker's return.
        assertTrue(commands.toString(), waitFor(() -> commands.stream().filter("command=reboot"::equals).count() == 2));
    }
}
