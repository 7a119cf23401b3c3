package com.galsaza.view.pagesmsccontent.easylink.linkconfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.qasplayer.R;
import com.galsaza.speaker.Speaker;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The speaker's network page: it lists the networks the speaker sees, and picking one sends the
 * speaker there; when the phone is already on that network the page says so and lets the user go on.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkConnectFragmentTest {
    private Speaker speaker;

    @After
    public void close() {
        if (speaker != null) {
            speaker.close();
        }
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

        Intent intent = new Intent(WAApplication.instance, LinkDeviceAddActivity.class).putExtra("ConnectNetwork", true);
        LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class, intent).setup().get();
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
}
