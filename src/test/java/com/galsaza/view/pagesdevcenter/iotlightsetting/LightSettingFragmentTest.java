/*
 * Checks the light-settings page against a loopback socket that plays the speaker's MCU channel.
 * Setup opens that socket, starts a socket thread connecting to it and registers a device service
 * holding that thread under the UUID. It makes the device the app's last one, accepts the channel
 * and only then opens the page in a container activity. The tests read commands off the channel
 * and feed reports through the result model, idling the main looper so the switch reflects them.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.usbresult.UsbResultHandler;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightSettingModel;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.zentalia.uart.SocketThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The speaker's light settings: the page asks the speaker's MCU channel (a loopback socket here)
 * for the light state when it opens and sends the switch's state when the user flips it; the
 * speaker's power report sets the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class LightSettingFragmentTest {
    /**
     * The same id ties the registered service, the last device and the reports in the second test
     * together.
     */
    private static final String UUID = "uuid:light-speaker";

    private ServerSocket speaker;
    private Socket channel;
    private SocketThread socketThread;
    private ContainerActivity activity;

    @Before
    public void openPage() throws Exception {
        // Port 0 takes any free loopback port, with a backlog of one for the single socket thread.
        speaker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        DeviceItem item = new DeviceItem();
        item.uuid = UUID;
        item.IP = "127.0.0.1";
        DeviceService service = new DeviceService(null, item);
        socketThread = new SocketThread(item.IP, speaker.getLocalPort(), new UsbResultHandler(item.uuid));
        // The thread must be running before accept, or accept would wait for a connection that
        // never comes.
        socketThread.start();
        service.setSocketThread(socketThread);
        CallbackRegistry.getInstance().register(UUID, service);
        WAApplication.instance.lastDevice = item;
        // Accepted before the page opens, so the page's first command already has a reader.
        channel = speaker.accept();
        // A missing command then fails after 5 s instead of blocking the test forever.
        channel.setSoTimeout(5000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "iot_light_settings");
        activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws Exception {
        CallbackRegistry.getInstance().unregister(UUID);
        // The socket is closed before the thread is asked to quit, so no further writes reach the
        // channel.
        socketThread.closeSocket();
        socketThread.quitSafely();
        channel.close();
        speaker.close();
    }

    /** The next non-empty command the speaker reads, past its 20-byte header. */
    private String nextCommand() throws Exception {
        DataInputStream in = new DataInputStream(channel.getInputStream());
        while (true) {
            byte[] header = new byte[20];
            in.readFully(header);
            // The fifth header byte is the body length; masking makes it unsigned, so a byte of
            // 0xC8 reads as 200 and not -56.
            byte[] body = new byte[header[4] & 0xff];
            in.readFully(body);
            // Frames with an empty body are skipped, so only commands with content are returned.
            if (body.length > 0) {
                return new String(body, StandardCharsets.UTF_8);
            }
        }
    }

    private Switch lightSwitch() {
        ListView list = activity.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is taken from the first row; idling first lets the list lay that row out.
        return list.getChildAt(0).findViewById(R.id.onOff);
    }

    @Test
    public void asksTheLightStateAndSendsTheSwitch() throws Exception {
        // The page asks for the light state as soon as it opens, before any user action.
        assertEquals("MCU+PAS+IOT1+Getlightstatus&", nextCommand());

        Switch toggle = lightSwitch();
        assertFalse(toggle.isChecked());
        // Pressed and then checked, as a touch would leave it, so the change counts as the user's.
        toggle.setPressed(true);
        toggle.setChecked(true);
        assertEquals("MCU+PAS+IOT1+ON&", nextCommand());
        shadowOf(Looper.getMainLooper()).idle();
        // The page still shows the switch on after the looper has run.
        assertTrue(lightSwitch().isChecked());
    }

    @Test
    public void theSpeakersPowerReportSetsTheSwitch() throws Exception {
        IotLightSettingModel on = new IotLightSettingModel();
        on.setDeviceId(UUID);
        // Setting a result on a model with this UUID is enough to reach the page; the idle that
        // follows lets it update the switch.
        on.setResult("MCU+PAS+IOT1+001&");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lightSwitch().isChecked());

        IotLightSettingModel off = new IotLightSettingModel();
        off.setDeviceId(UUID);
        off.setResult("MCU+PAS+IOT1+000&");
        shadowOf(Looper.getMainLooper()).idle();
        // A second report turns the switch back off, so the page follows every report and not just
        // the first one.
        assertFalse(lightSwitch().isChecked());
    }
}
