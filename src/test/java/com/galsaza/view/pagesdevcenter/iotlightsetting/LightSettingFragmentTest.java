/*
 * Runs the light-settings page in ContainerActivity against a loopback ServerSocket that stands in
 * for the speaker's MCU channel. openPage registers a DeviceService whose SocketThread connects to
 * that socket, and accepts the connection before the page opens, so the page's first frame can be
 * read by nextCommand. Reports reach the page through IotLightSettingModel.setResult and the main
 * looper. Tab and pager views drive the Adjustment page. ModeListAdapter is checked on its own in
 * a measured RecyclerView. close unregisters the service and shuts the thread down before closing
 * the test's sockets.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.CallbackRegistry;
import com.galsaza.service.DeviceService;
import com.galsaza.usbresult.UsbResultHandler;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.ModeListAdapter;
import com.galsaza.view.pagesdevcenter.iotlightsetting.adapter.model.ModeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment.ColorWheelFragment;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.fragment.RecommendedFragment;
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
import java.util.Arrays;

/**
 * The speaker's light settings: the page asks the speaker's MCU channel (a loopback socket here)
 * for the light state when it opens and sends the switch's state when the user flips it; the
 * speaker's power report sets the switch. Its Adjustment page shows under each tab the page that
 * tab names.
 */
@RunWith(RobolectricTestRunner.class)
public class LightSettingFragmentTest {
    private static final String UUID = "uuid:light-speaker";

    private ServerSocket speaker;
    private Socket channel;
    private SocketThread socketThread;
    private ContainerActivity activity;

    @Before
    public void openPage() throws Exception {
        // Port 0 takes any free port. The backlog of 1 is enough for the single SocketThread
        // connection, and binding to loopback keeps the channel local.
        speaker = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        DeviceItem item = new DeviceItem();
        item.uuid = UUID;
        item.IP = "127.0.0.1";
        DeviceService service = new DeviceService(null, item);
        // The thread connects to the server's port. accept below blocks until that happens, so
        // start must come first.
        socketThread = new SocketThread(item.IP, speaker.getLocalPort(), new UsbResultHandler(item.uuid));
        socketThread.start();
        service.setSocketThread(socketThread);
        CallbackRegistry.getInstance().register(UUID, service);
        WAApplication.instance.lastDevice = item;
        // The 5-second read timeout makes nextCommand fail with an exception instead of hanging
        // when the page sends nothing.
        channel = speaker.accept();
        channel.setSoTimeout(5000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        intent.putExtra("FRAGMENT_TAG", "iot_light_settings");
        activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        // Idling runs the work the opening fragment posted to the main looper, including its first
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws Exception {
        // The service is unregistered and the thread's socket closed before the test's own
        // sockets, so the thread does not write to a channel that is already closed.
        CallbackRegistry.getInstance().unregister(UUID);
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
            // The body length is byte 4 of the header read as unsigned (0 to 255). For
            // "MCU+PAS+IOT1+Getlightstatus&" that byte is 28, and the mask turns a signed byte
            // such as -56 into 200.
            byte[] body = new byte[header[4] & 0xff];
            in.readFully(body);
            // Frames with an empty body are skipped, and reading resumes at the next header.
            if (body.length > 0) {
                return new String(body, StandardCharsets.UTF_8);
            }
        }
    }

    private Switch lightSwitch() {
        ListView list = activity.findViewById(R.id.list);
        // Idling first lets the ListView lay out its rows, so child 0 exists.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(0).findViewById(R.id.onOff);
    }

    @Test
    public void asksTheLightStateAndSendsTheSwitch() throws Exception {
        // The light-state request is the first non-empty frame the page sends after it opens.
        assertEquals("MCU+PAS+IOT1+Getlightstatus&", nextCommand());

        Switch toggle = lightSwitch();
        assertFalse(toggle.isChecked());
        // The switch is marked pressed, as during a real tap, before its state changes.
        toggle.setPressed(true);
        toggle.setChecked(true);
        assertEquals("MCU+PAS+IOT1+ON&", nextCommand());
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is looked up again after idling, because the list may have rebuilt its rows.
        assertTrue(lightSwitch().isChecked());
    }

    @Test
    public void theSpeakersPowerReportSetsTheSwitch() throws Exception {
        // A fresh model is given only a device id and a result. The page therefore learns of the
        // report through the model itself, and idle lets the update it posted run. "001" turns the
        // switch on and "000" turns it off.
        IotLightSettingModel on = new IotLightSettingModel();
        on.setDeviceId(UUID);
        on.setResult("MCU+PAS+IOT1+001&");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lightSwitch().isChecked());

        IotLightSettingModel off = new IotLightSettingModel();
        off.setDeviceId(UUID);
        off.setResult("MCU+PAS+IOT1+000&");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lightSwitch().isChecked());
    }

    /** The page the Adjustment pager shows after a tap on the tab of that title. */
    private Object pageUnderTab(String title) {
        // The tab strip's first child holds one view per tab, and every tab whose text matches the
        // title is clicked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        // Only the class of the item at the pager's current position is compared, so whether
        // getItem gives the shown instance or a new one does not matter.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void theAdjustmentTabsShowTheirPages() {
        // Clicking row 1 of the settings list opens the Adjustment page with its tabs.
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageUnderTab("frag_Color") instanceof ColorWheelFragment);
        assertTrue(pageUnderTab("frag_Recommand") instanceof RecommendedFragment);
    }

    @Test
    public void theModeListShowsItsModes() {
        ModeItem film = new ModeItem();
        film.label = "Film";
        ModeItem game = new ModeItem();
        game.label = "Game";
        // The adapter is tested outside the page: two modes are set, and the list is laid out in a
        // 1080 by 1920 area so that both rows are bound.
        ModeListAdapter adapter = new ModeListAdapter();
        adapter.setModes(Arrays.asList(film, game));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("Game", ((TextView) list.getChildAt(1).findViewById(R.id.txt_mode)).getText().toString());
    }
}
