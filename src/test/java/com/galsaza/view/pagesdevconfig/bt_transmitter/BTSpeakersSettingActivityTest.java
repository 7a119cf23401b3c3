package com.galsaza.view.pagesdevconfig.bt_transmitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speaker as a Bluetooth transmitter: its history page lists the Bluetooth speakers it paired
 * before, read from the speaker's HTTP API (a loopback server here), and a tap on one connects it
 * and marks it connected once the speaker reports the pairing done.
 */
@RunWith(RobolectricTestRunner.class)
public class BTSpeakersSettingActivityTest {

    private HttpServer speaker;
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @Before
    public void startSpeaker() throws Exception {
        // Frames come with the clock, so the loading dialog's endless spin does not drive it.
        ShadowChoreographer.setPaused(true);
        speaker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        speaker.createContext("/httpapi.asp", exchange -> {
            String command = exchange.getRequestURI().getQuery().replaceFirst("^command=", "");
            commands.add(command);
            String body;
            if (command.equals("getbthistory")) {
                body = "{\"num\":1,\"list\":[{\"name\":\"Kitchen\",\"ad\":\"aa:bb:cc:dd:ee:ff\",\"ct\":0}]}";
            } else if (command.equals("getbtpairstatus")) {
                body = "{\"result\":2}";
            } else {
                body = "OK";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        speaker.start();
        DeviceItem device = new DeviceItem();
        device.IP = "127.0.0.1:" + speaker.getAddress().getPort();
        WAApplication.instance.lastDevice = device;
    }

    @After
    public void stopSpeaker() {
        speaker.stop(0);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    @Test
    public void listsThePairedSpeakersAndConnectsTheOneTapped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BTSpeakersSettingActivity.class);
        intent.putExtra("bt history", true);
        intent.putExtra("bt history array", new ArrayList<BTDeviceItem>());
        BTSpeakersSettingActivity activity = Robolectric.buildActivity(BTSpeakersSettingActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.vlist);

        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tv_name) != null);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("Kitchen", name.getText().toString());

        list.getChildAt(0).performClick();
        int connected = activity.getResources().getColor(R.color.prog_fg);
        waitFor(() -> commands.contains("getbtpairstatus") && ((TextView) list.getChildAt(0)
                .findViewById(R.id.tv_name)).getCurrentTextColor() == connected);
        assertTrue(commands.toString(), commands.contains("connectbta2dpsynk:aa:bb:cc:dd:ee:ff"));
    }
}
