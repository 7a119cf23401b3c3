package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsaza.app.UserDriver;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.speaker.Speaker;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.bleconnect.BleDeviceListFragment;
import com.zentalia.ble.util.ProtocolUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.transport.RouterImpl;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth LE set-up flow the app opens for a new user, from the program's start, on a phone
 * (a 360 x 800 dp window) joined to the Wi-Fi "Home": two speakers in set-up mode advertise, the
 * user picks one, a wrong password fails, the right one puts the speaker on the network and it is
 * listed. After that failure the user may also go on through the speaker's own Wi-Fi ("Direct").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BleSetupJobTest {
    private final int ssdpPort = RouterImpl.port;
    private final UserDriver user = new UserDriver();
    private final List<ScanResult> advertised = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic channel;
    private Speaker speaker;
    private Speaker kitchen;
    private boolean locationOn = true;

    @After
    public void close() {
        if (speaker != null) {
            speaker.close();
        }
        if (kitchen != null) {
            kitchen.close();
        }
        RouterImpl.port = ssdpPort;
        WifiUtils.speakerApAddress = WifiUtils.SPEAKER_AP_GATEWAY;
    }

    /** The phone joins that Wi-Fi, whose DHCP gateway is given as Android holds it (10.10.10.254 is 0xFE0A0A0A). */
    private static void joinWifi(String ssid, int gateway) {
        WifiManager wm = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = gateway;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /**
     * A speaker in set-up mode: it advertises with the maker data the app looks for, and its GATT
     * server offers the app's Wi-Fi service with one write-and-notify characteristic.
     */
    private void advertise(BluetoothAdapter adapter, String mac, String name) throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] maker = "linkp".getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[maker.length + 2];
        data[0] = (byte) (maker.length + 1);
        data[1] = (byte) 0xFF;
        System.arraycopy(maker, 0, data, 2, maker.length);
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) data);
        advertised.add(new ScanResult(device, record, -50, 0));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(c);
            ShadowBluetoothGatt shadow = shadowOf(g);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(c);
            gatt = g;
            channel = c;
            new Handler(Looper.getMainLooper()).post(() -> shadow.getGattCallback().onConnectionStateChange(g, 0, BluetoothProfile.STATE_CONNECTED));
        });
    }

    /** Waits for the app to send the Wi-Fi credentials over the speaker's channel and returns them. */
    private String credentials() throws Exception {
        assertTrue(user.waitFor(10, () -> gatt != null && shadowOf(gatt).getLatestWrittenBytes() != null
                && new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII).contains(":PASS:")));
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII);
    }

    /** The speaker's notification on its channel; the link then ends. */
    private void notifyApp(String text) {
        channel.setValue(text.getBytes(StandardCharsets.US_ASCII));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, channel);
        gatt = null;
    }

    /** Lays the top screen out on a tall window, so the speaker list's rows are built. */
    private void layout() {
        View root = user.top().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** Whether the top screen's view with that id lies inside the window with a height. */
    private boolean inWindow(String id) {
        View view = user.byId(id);
        return view.getGlobalVisibleRect(new Rect()) && view.getHeight() > 0;
    }

    private void connectWith(String password) {
        ((EditText) user.byId("edit_router_pwd")).setText(password);
        user.click("Connect");
    }

    /**
     * From the program's start on a phone on the Wi-Fi "Home" (Bluetooth and, unless a test turns
     * it off, location on; permissions granted) to the Bluetooth set-up's first page.
     */
    private void openBluetoothSetUp() throws Exception {
        Context app = WAApplication.instance;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        joinWifi("Home", 0x0101A8C0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(WAApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        advertise(adapter, "AA:BB:CC:DD:EE:01", "Attic");
        advertise(adapter, "AA:BB:CC:DD:EE:02", "Porch");

        user.launch(3);
        // With no speaker on the network the main screen opens the set-up, whose search offers
        // Add Device after some empty polls (wall time).
        assertTrue(user.waitFor(60, () -> user.find("Add Device") != null));
        // The feedback link under the search radar shows inside the window.
        assertTrue(inWindow("txt_button_hint"));
        user.click("Add Device");
    }

    /** From the program's start to the list of the speakers the phone hears in set-up mode. */
    private void findSpeakers() throws Exception {
        openBluetoothSetUp();
        assertTrue(user.waitFor(5, () -> user.find("Next") != null));
        user.click("Next");
        hearSpeakers();
        assertTrue(user.waitFor(10, () -> user.byId("recycle_view") != null));
        layout();
        assertTrue(user.find("Attic") != null);
    }

    /** The phone's scanner, once the app scans, reports what it hears to the app's scan. */
    private void hearSpeakers() throws Exception {
        assertTrue(user.waitFor(5, () -> !scans().isEmpty()));
        for (ScanCallback scan : scans()) {
            for (ScanResult result : advertised) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The app's scans running on the phone's scanner. */
    private static Collection<ScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /**
     * From the program's start to the set-up's failure page: the user picks the speaker Porch,
     * whose set-up over Bluetooth then fails on a wrong password.
     */
    private void failBluetoothSetUp() throws Exception {
        findSpeakers();
        user.click("Porch");
        assertTrue(user.waitFor(2, () -> user.find("Next").isEnabled()));
        user.click("Next");
        assertTrue(user.waitFor(5, () -> user.byId("edit_router_pwd") != null));
        // The network's name shows inside the window.
        assertTrue(user.waitFor(2, () -> inWindow("vtxt_wifi_name")));
        // The password starts hidden, as its show-password toggle's OFF says.
        assertTrue(((EditText) user.byId("edit_router_pwd")).getTransformationMethod() instanceof PasswordTransformationMethod);

        connectWith("wrong-password");
        String sent = credentials();
        assertTrue(sent, !sent.equals(ProtocolUtils.buildWifiConfigString("Home", "open-sesame")));
        notifyApp("LP0.1:NETRES:ERR:CODE:04");
        assertTrue(user.waitFor(5, () -> user.find("Retry") != null));
    }

    @Test
    public void theSpeakerPickedJoinsTheWifiAndIsListed() throws Exception {
        failBluetoothSetUp();
        user.click("Retry");
        assertTrue(user.waitFor(5, () -> user.byId("edit_router_pwd") != null));
        connectWith("open-sesame");
        String sent = credentials();
        assertTrue(sent, sent.equals(ProtocolUtils.buildWifiConfigString("Home", "open-sesame")));
        // Joined: the speaker comes up on the network and says where.
        speaker = new Speaker("Porch", "127.0.0.2");
        withoutVoiceServices();
        notifyApp("LP0.1:NETRES:DHCPOK:IP:127.0.0.2:UUID:" + speaker.udn.substring(5));

        // The app looks for the speaker on the network every second (wall time).
        assertTrue(user.waitFor(60, () -> user.find("The speaker is connected.") != null));
        assertNotNull(DeviceRegistry.getInstance().findDevice(speaker.udn));
        keepTheNameAfter("Done");
    }

    /**
     * After a failed Bluetooth set-up the user goes on through the speaker's own Wi-Fi: the phone
     * joins the speaker's access point "Porch", the speaker lists the networks it sees, a wrong
     * password for "Home" fails and the right one puts the speaker on it; it is then listed, and
     * so again is the speaker Kitchen, listed before the join.
     */
    @Test
    public void theDirectPathJoinsTheSpeakerToTheWifiAndListsIt() throws Exception {
        joinPorchOnTheDirectPath();

        for (String password : new String[] {"open-sesane", "open-sesame"}) {
            // The app finds the speaker by its access point's name and asks it for the networks it sees.
            assertTrue(user.waitFor(150, () -> user.row("vlist", "Home") != null && user.row("vlist", "Cafe") != null));
            if (password.equals("open-sesame")) {
                kitchen = new Speaker("Kitchen", "127.0.0.1");
                kitchen.serveHttpApi(80);
                assertTrue(user.waitFor(30, () -> DeviceRegistry.getInstance().findDevice(kitchen.udn) != null));
            }
            assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), "Home"));
            // The picked network's name, white, lies on its row's dark band.
            View row = user.row("vlist", "Home");
            TextView name = row.findViewById(R.id.wifi_name);
            View band = row.findViewById(R.id.wifi_checked);
            assertTrue(band.getVisibility() == View.VISIBLE && band.getTop() <= name.getTop() && band.getBottom() >= name.getBottom()
                    && ColorUtils.calculateContrast(name.getCurrentTextColor(), ((ColorDrawable) band.getBackground()).getColor()) >= 4.5);
            ((EditText) user.byId("input_password")).setText(password);
            user.click("Continue");
            assertTrue(user.waitFor(5, () -> user.find("CONNECTING") != null));
            if (password.equals("open-sesane")) {
                // It stays on its access point, and so does the phone: after 20 s (wall time) the join fails.
                assertTrue(user.waitFor(300, () -> user.find("CONNECTION FAILED") != null));
                user.click("Retry");
            }
        }
        // Its access point is gone: the phone is back on "Home", where the speaker now is.
        joinWifi("Home", 0x0101A8C0);
        assertTrue(user.waitFor(300, () -> user.find("CONNECTED") != null));
        keepTheNameAfter("Next");
        assertTrue(user.waitFor(30, () -> user.row("vdslv", "Kitchen") != null));
    }

    /**
     * The same path on an Android 7 phone, whose last page is the older one: the password typed for
     * "Home" is the one the speaker joins with.
     */
    @Test
    public void theDirectPathOnAnOlderPhoneJoinsWithTheTypedPassword() throws Exception {
        joinPorchOnTheDirectPath();
        assertTrue(user.waitFor(150, () -> user.row("vlist", "Home") != null));
        // The wait for the speaker on its access point is over.
        assertTrue(user.waitFor(5, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("DirectSelectDeviceFragment$DeviceSearchThread"))));
        assertTrue(UserDriver.tapRow(user.top().getWindow().getDecorView(), "Home"));
        ((EditText) user.byId("input_password")).setText("open-sesame");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            user.click("Continue");
            assertTrue(user.waitFor(5, () -> user.find("ALMOST DONE") != null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(user.waitFor(30, () -> "Home".equals(speaker.status("essid"))));
        // Its access point is gone: the phone is back on "Home", and says so.
        joinWifi("Home", 0x0101A8C0);
        NetworkInfo home = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        WAApplication.instance.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, home));
        assertTrue(user.waitFor(300, () -> user.find("CONNECTED") != null));
    }

    /** Pulling the speaker list down, before location access is granted, ends with its spinner gone. */
    @Test
    public void pullingTheSpeakerListDownStopsItsSpinner() throws Exception {
        shadowOf((LocationManager) WAApplication.instance.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        BleDeviceListFragment list = new BleDeviceListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        // The pull shows the spinner and calls the list's refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.refreshLayout)).onRefresh();
        assertTrue(user.waitFor(5, () -> !list.refreshLayout.isRefreshing()));
    }

    /** With location off, the Bluetooth set-up asks for it, and ALLOW opens the location settings. */
    @Test
    public void allowingLocationOpensItsSettings() throws Exception {
        locationOn = false;
        openBluetoothSetUp();
        assertTrue(user.waitFor(5, () -> user.dialog() != null && UserDriver.find(user.dialog(), "ALLOW") != null));
        user.clickIn(user.dialog(), "ALLOW");
        Intent settings = shadowOf(WAApplication.instance).getNextStartedActivity();
        assertTrue(settings != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.getAction()));
    }

    /**
     * Pulled down, the speaker list scans again without end while it shows; the scan stops when the
     * user goes on, starts again back on the list, and a pull just before the set-up is closed
     * does no harm.
     */
    @Test
    public void thePulledSpeakerListScansOnlyWhileItShows() throws Exception {
        findSpeakers();
        pullSpeakerList();
        hearSpeakers();
        assertTrue(user.waitFor(2, () -> {
            layout();
            return user.find("Porch") != null;
        }));
        user.click("Porch");
        assertTrue(user.waitFor(2, () -> user.find("Next").isEnabled()));
        user.click("Next");
        assertTrue(user.waitFor(5, () -> user.byId("edit_router_pwd") != null));
        // Past the delay of a rescan.
        user.pump(2);
        assertTrue(scans().isEmpty());
        user.click(user.byId("vback"));
        assertTrue(user.waitFor(5, () -> user.byId("refresh_layout") != null && !scans().isEmpty()));
        pullSpeakerList();
        user.click(user.byId("vclose"));
        user.pump(2);
        assertTrue(scans().isEmpty());
    }

    /** The pull on the speaker list shows the spinner and calls the list's refresh listener. */
    private void pullSpeakerList() throws Exception {
        SwipeRefreshLayout list = (SwipeRefreshLayout) user.byId("refresh_layout");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list)).onRefresh();
    }

    /**
     * Bluetooth set-up fails, and the user goes on with the direct path: the phone joins the access
     * point of the new speaker Porch, which sees the networks "Home" and "Cafe".
     */
    private void joinPorchOnTheDirectPath() throws Exception {
        failBluetoothSetUp();
        speaker = new Speaker("Porch", "127.0.0.2");
        speaker.status("netstat", "0");
        speaker.status("essid", "");
        speaker.wifiNetwork("Home", "open-sesame");
        speaker.wifiNetwork("Cafe", "");
        withoutVoiceServices();
        WifiUtils.speakerApAddress = "127.0.0.2";
        joinWifi("Porch", 0xFE0A0A0A);
        user.click("Continue");
    }

    /** A speaker without voice services, so that naming it ends the set-up, on the HTTP API and found by search. */
    private void withoutVoiceServices() throws Exception {
        speaker.status("alexa_ver", null);
        speaker.status("tvs_ver", null);
        speaker.status("mqtt_support", null);
        speaker.serveHttpApi(80);
        RouterImpl.port = Speaker.ssdpPort();
    }

    /** The set-up's last page: the user goes on with that button and keeps the speaker's name; it is listed. */
    private void keepTheNameAfter(String button) throws Exception {
        user.click(button);
        Activity setup = user.top();
        assertTrue(user.waitFor(5, () -> user.top() instanceof AliasSettingActivity));
        user.click("Next");
        assertTrue(user.waitFor(5, () -> user.top() == setup));
        // The host hands the naming page's result back to the set-up, which then closes.
        shadowOf(setup).receiveResult(new Intent(setup, AliasSettingActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(user.waitFor(5, () -> user.row("vdslv", "Porch") != null));
    }
}
