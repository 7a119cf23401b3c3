package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.speaker.Speaker;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The speaker's network page: it lists the networks the speaker sees, and picking one sends the
 * speaker there; when the phone is already on that network the page says so and lets the user go on.
 * Before it, the page for the speaker's own access point waits for the speaker after Next; both
 * pages' waits end when the set-up is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkConnectFragmentTest {
    private Speaker speaker;

    @After
    public void close() {
        if (speaker != null) {
            speaker.close();
        }
        LinkDeviceAddActivity.selectedSpeakerMode = null;
        LinkDeviceAddActivity.pendingSsid = "";
        DeviceRegistry.getInstance().clearDevices();
    }

    /** The phone is on the Wi-Fi with that name. */
    private static void joinWifi(String ssid) {
        WifiManager wm = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The speaker Porch, on the network, as discovery lists it. */
    private static void porchFound() {
        DeviceItem porch = new DeviceItem();
        porch.uuid = "uuid:porch";
        porch.IP = "127.0.0.2";
        porch.ssidName = "Porch";
        porch.Name = "Porch speaker";
        porch.pendSlave = "master";
        DeviceRegistry.getInstance().putDevice(porch);
    }

    /**
     * The page that asks the user to join the speaker's access point "Porch", shown with the phone
     * on it; Next starts the wait for the speaker, whose thread this returns.
     */
    private Thread nextOnTheAccessPointPage(ActivityController<LinkDeviceAddActivity> page) throws Exception {
        SpeakerSelectModeItem mode = new SpeakerSelectModeItem();
        mode.ssid = "Porch";
        LinkDeviceAddActivity.selectedSpeakerMode = mode;
        joinWifi("Porch");
        page.setup().get().replaceFragment(new WifiSettingFragment(), false);
        assertTrue(waitFor(5, () -> page.get().findViewById(R.id.btn_dev_wifi_setting) != null));
        page.get().findViewById(R.id.veasy_link_next).performClick();
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof WifiSettingFragment.WifiPollThread).findFirst().get();
    }

    private static ActivityController<LinkDeviceAddActivity> setUpPage(String extra) {
        Intent intent = new Intent(WAApplication.instance, LinkDeviceAddActivity.class).putExtra(extra, true);
        return Robolectric.buildActivity(LinkDeviceAddActivity.class, intent);
    }

    private static boolean waitFor(double seconds, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    @Test
    public void pickingTheNetworkThePhoneIsOnEndsTheWait() throws Exception {
        // Frames come with the clock, so the loading dialog's endless spin does not drive it.
        ShadowChoreographer.setPaused(true);
        WifiManager wm = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        speaker = new Speaker("Kitchen", "127.0.0.1");
        speaker.wifiNetwork("Home", "open-sesame");
        speaker.wifiNetwork("Cafe", "");
        speaker.serveHttpApi(80);
        DeviceItem device = new DeviceItem();
        device.IP = "127.0.0.1";
        device.Name = "Kitchen";
        WAApplication.instance.lastDevice = device;

        LinkDeviceAddActivity activity = setUpPage("ConnectNetwork").setup().get();
        ListView list = activity.findViewById(R.id.vlist);
        assertTrue(waitFor(10, () -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        int cafe = 0;
        while (!SsidUtils.decodeSsid(((WifiListAdapter) list.getAdapter()).getWifiItems().get(cafe).ssid).equals("Cafe")) {
            cafe++;
        }
        shadowOf(list).performItemClick(cafe);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // After two seconds the page finds the phone on "Cafe" and the wait is over. (Its toast
        // is held back within 2 s of wall time after the program's start, so it is not awaited.)
        assertTrue(waitFor(10, () -> !loading.isShowing()));
    }

    /** The speaker shows up on the network after Next: its networks page opens and the wait ends. */
    @Test
    public void theSpeakerFoundAfterNextOpensItsNetworksAndTheWaitEnds() throws Exception {
        ShadowChoreographer.setPaused(true);
        porchFound();
        ActivityController<LinkDeviceAddActivity> page = setUpPage("zipcode");
        Thread wait = nextOnTheAccessPointPage(page);
        assertTrue(waitFor(10, () -> page.get().getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame) instanceof LinkConnectFragment));
        assertTrue(waitFor(5, () -> !wait.isAlive()));
    }

    /** The set-up is closed during the wait, and the speaker then shows up: the wait ends quietly. */
    @Test
    public void closingTheSetUpDuringTheWaitEndsItQuietly() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<LinkDeviceAddActivity> page = setUpPage("zipcode");
        Thread wait = nextOnTheAccessPointPage(page);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        wait.setUncaughtExceptionHandler((t, e) -> crash.set(e));
        page.pause().stop().destroy();
        porchFound();
        assertTrue(waitFor(10, () -> !wait.isAlive()));
        assertNull(crash.get());
    }

    /** Finish polls for the speaker; the set-up is closed and the speaker then shows up: polling stops quietly. */
    @Test
    public void closingTheSetUpWhileFinishPollsStopsItQuietly() throws Exception {
        ShadowChoreographer.setPaused(true);
        DeviceItem device = new DeviceItem();
        device.IP = "127.0.0.2";
        device.ssidName = "Porch";
        device.Name = "Porch";
        WAApplication.instance.lastDevice = device;
        ActivityController<LinkDeviceAddActivity> page = setUpPage("ConnectNetwork").setup();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        page.get().findViewById(R.id.veasy_link_next).performClick();
        Thread poll = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
        // The first poll has run and the next is due in three seconds.
        assertTrue(waitFor(5, () -> poll.getState() == Thread.State.TIMED_WAITING));
        AtomicReference<Throwable> crash = new AtomicReference<>();
        poll.setUncaughtExceptionHandler((t, e) -> crash.set(e));
        page.pause().stop().destroy();
        porchFound();
        // A crash ends the timer's thread; a stopped poll leaves it waiting with nothing to run.
        assertTrue(waitFor(10, () -> crash.get() != null || poll.getState() == Thread.State.WAITING));
        assertNull(crash.get());
    }
}
