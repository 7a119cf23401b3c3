/*
 * Lists nearby BLE speakers for setup and hands the one the user picks to the Wi-Fi password step.
 * On each resume it checks location services (from API 25) and coarse location permission. While
 * the static linkFlowActive flag is set, it then takes the scanner from the hosting
 * LinkDeviceAddActivity, makes sure Bluetooth is on and starts a scan. Scan results reach
 * scanCallback, which merges them into the adapter's list by address and redraws through
 * uiHandler. Pull-to-refresh and both connect outcomes reschedule a scan by sending message 1 to
 * uiHandler. Pausing stops the scan, disconnects and drops the scanner reference.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentalia.ble.manager.BleManager;
import com.zentalia.ble.manager.ScanResultListener;
import com.zentalia.ble.device.BleDevice2;
import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.LocationUtils2;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Must be hosted by LinkDeviceAddActivity, because several methods cast getActivity() to it to
 * reach the scanner and to replace fragments.
 */
public class BleDeviceListFragment extends BleSetupBaseFragment {
    private View rootView;
    public RefreshLayout refreshLayout;
    private ListView listView;
    private TextView hintText;
    private TextView divideText;
    private DeviceListAdapter deviceAdapter;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Belongs to the activity's getLinkManager() and is fetched lazily in initBluetooth; onPause
     * sets it to null, so scans are skipped until initBluetooth runs again.
     */
    private BleManager scanner;
    private String logTag = " FragBLEList ";


    /**
     * Keyed by device address, so a later result for the same address replaces the earlier one;
     * the map is emptied when a device is chosen.
     */
    private ConcurrentHashMap<String, BleDevice2> devicesByAddress = new ConcurrentHashMap();

    /**
     * Keeps startScan from starting a second scan; onResume, restartScan and both connect
     * callbacks reset it so the next message 1 can scan again.
     */
    private boolean scanStarted = false;

    private boolean isRefreshing = false;


    // Message 1 (re)starts the BLE scan.
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every delivered message ends the pull-to-refresh spinner, even when the fragment is
            // already detached and no scan follows.
            isRefreshing = false;
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            if (getActivity() == null)
                return;
            if (msg.what == 1) {
                startScan();
            }
        }
    };

    /**
     * True from onResume until onPause.
     */
    boolean isVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // resolved against the container.
        rootView = inflater.inflate(R.layout.frag_ble_list, null);
        // initViews must run before bindListeners, because it creates refreshLayout and
        // deviceAdapter, which bindListeners attaches listeners to.
        initViews();
        bindListeners();
        onViewReady();
        bindButtons(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Cleared so a scan can start again after returning from another screen or the system
        // dialogs.
        scanStarted = false;
        // Setting the flag lets the permission path call initBluetooth, and that path clears the
        // flag again, so initialisation happens once per resume.
        LinkDeviceAddActivity.linkFlowActive = true;
        // From API 25 the location-services check comes first and may show a dialog; on older
        // versions only the permission is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            checkLocationService(getActivity());
        } else {
            checkLocationPermission();
        }
    }

    public void initViews() {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        divideText = (TextView) rootView.findViewById(R.id.txt_divide);
        // Starts empty; scanCallback fills the list as devices are found.
        deviceAdapter = new DeviceListAdapter(getActivity(), new ArrayList<BleDevice2>());
        listView.setAdapter(deviceAdapter);

        setTitle(rootView, SkinStrings.getString("BLE_Set_up_speaker"));
        hintText.setText(SkinStrings.getString("BLE_Finding_Speakers_for_set_up_"));

        setPrevVisibleOrInvisible(rootView, true);
        setNextVisibleOrInvisible(rootView, false);
        applyTheme(rootView);
        onSetupComplete();
    }

    private void initBluetooth() {
        // Three guards each end with the same failure toast: no BLE feature, an API level below
        // 21, or no Bluetooth adapter.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            return;
        }

        if (scanner == null) {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            scanner = activity.getLinkManager();
        }

        if (getActivity() == null)
            return;
        BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = mBluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            return;
        }

        // Either asks the user to turn Bluetooth on or, if it is already on, starts the scan right
        // away.
        enableBluetooth();
    }

    public void bindListeners() {
        refreshLayout.setOnRefreshListener(() -> {
            restartScan();
        });

        deviceAdapter.setOnItemClickListener(item -> {
            onDeviceSelected(item);
        });
    }

    /**
     * Stops any running scan and clears scanStarted so the delayed message 1 is allowed to start a
     * new one.
     */
    private void restartScan() {
        if (scanner != null) {
            scanner.stopScan();
        }
        isRefreshing = true;
        scanStarted = false;

        // Waits 2 s after stopping so the stack can settle; message 1 then clears the refresh
        // state and restarts the scan.
        uiHandler.sendEmptyMessageDelayed(1, 2000);
    }

    private void onDeviceSelected(BleDevice2 item) {
        AppLogger.log("BLE-SETUP", logTag + "selected BLEDeviceEntity: " + item.getBluetoothDevice().getAddress());
        if (item == null) {
            AppLogger.log("BLE-SETUP", logTag + "找不到这个设备");
            return;
        }
        // Removes every pending message and posted runnable, including a scheduled restart, so no
        // scan is started after the hand-off.
        uiHandler.removeCallbacksAndMessages(null);

        if (devicesByAddress != null)
            devicesByAddress.clear();
        BleWifiPasswordFragment fragment = new BleWifiPasswordFragment();
        // Only the BluetoothDevice is passed on; the BleDevice2 wrapper and the scan list stay
        // here.
        fragment.setBluetoothDevice(item.getBluetoothDevice());

        LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
        activity.replaceFragment(fragment, true);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (getActivity() == null) {
            return;
        }
        FragmentNavigator.popBackStack(getActivity());
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void startScan() {
        // Does nothing when a scan was already started or Bluetooth is missing or off; scanStarted
        // is set even when scanner is null.
        if (scanStarted || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        scanStarted = true;

        if (scanner != null)
            scanner.scan(scanCallback);
    }

    private void checkLocationPermission() {

        // Runtime permissions exist from API 23; older versions go straight to the flag check in
        // the else branch.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                // Request code 1 is matched in onRequestPermissionsResult below.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                if (getActivity() == null)
                    return;
                if (LinkDeviceAddActivity.linkFlowActive) {
                    initBluetooth();
                    LinkDeviceAddActivity.linkFlowActive = false;
                }
            }
        } else {
            if (getActivity() == null)
                return;
            if (LinkDeviceAddActivity.linkFlowActive) {
                initBluetooth();
                LinkDeviceAddActivity.linkFlowActive = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array means the request was interrupted; only a grant continues,
                // and a denial leaves the list without a scan.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (getActivity() == null)
                        return;
                    if (LinkDeviceAddActivity.linkFlowActive) {
                        initBluetooth();
                        LinkDeviceAddActivity.linkFlowActive = false;
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 is the Bluetooth enable request from enableBluetooth: if the user accepts,
            // the scan starts; if not, this screen is popped.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().runOnUiThread(() -> onBluetoothEnabled());
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;

            // Code 1259 is the location settings screen opened from showLocationDialog; if
            // location is still off on return, the user is sent back.
            case 1259:
                if (isLocationEnabled(getActivity())) {
                    checkLocationPermission();
                } else {
                    onPrevClicked();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onBluetoothEnabled() {
        if (getActivity() == null)
            return;

        startScan();
    }

    private void enableBluetooth() {
        if (bluetoothAdapter == null) {
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The scan then starts from onActivityResult with code 1 rather than here.
            startActivityForResult(enableBtIntent, 1);
        } else {
            startScan();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        if (scanner != null) {
            scanner.stopScan();
            scanner.disconnect();
            // Dropping the reference makes the next initBluetooth fetch the scanner from the
            // activity again.
            scanner = null;
        }
    }

    private boolean isLocationEnabled(Context context) {
        // Reports false when detached, which makes the 1259 result path go back.
        if (getActivity() == null)
            return false;
        return LocationUtils2.isLocationEnabled(context);
    }

    private void checkLocationService(Context context) {
        if (getActivity() == null)
            return;

        if (LocationUtils2.isLocationEnabled(context)) {
            checkLocationPermission();
        } else {
            showLocationDialog();
        }
    }

    public void showLocationDialog() {
        final ConfirmDialog2 cdialog = new ConfirmDialog2(getActivity());
        cdialog.prepare();
        cdialog.setMessage(SkinStrings.getString("Allow the app to access device's location?"));
        cdialog.setButtons(SkinStrings.getString("ALLOW"), SkinStrings.getString("DENY"));
        // setButtons takes the cancel button's text first: "ALLOW" is the negative button, which
        // opens location settings, and "DENY" the positive one, which goes back.
        cdialog.setActionListener(new ConfirmDialog2.DialogActionListener() {
            @Override
            public void onPositive(Dialog dialog) {
                dialog.dismiss();
                onPrevClicked();
            }

            @Override
            public void onNegative(Dialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1259);
            }
        });
        cdialog.show();
    }

    public void onViewReady() {
    }

    private void onSetupComplete() {

    }

    /**
     * Merges each result into the adapter's list, then posts setItems and notifyDataSetChanged to
     * uiHandler, so the view is updated on the thread that created the fragment.
     */
    private ScanResultListener scanCallback = new ScanResultListener() {
        @Override
        public void onScanResult2(BleDevice2 device) {
            ArrayList<BleDevice2> items = deviceAdapter.getItems();
            // If the adapter has no list yet, a new one is started and set on the adapter by the
            // posted runnable.
            if (items == null) {
                items = new ArrayList<>();
            }
            devicesByAddress.put(device.getAddress(), device);
            boolean alreadyHas = false;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                BleDevice2 item = items.get(i);
                // A stored entry whose address contains the new address is replaced in place, so a
                // device keeps its position; with equal-length addresses this is plain equality.
                if (item.getAddress().contains(device.getAddress())) {
                    items.set(i, device);
                    alreadyHas = true;
                    break;
                }
            }
            if (!alreadyHas) {
                // New devices are appended, so the list is ordered by when each device was first
                // seen.
                items.add(device);
            }
            ArrayList<BleDevice2> finalItems = items;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.setItems(finalItems);
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onConnected() {
            isRefreshing = false;
            scanStarted = false;
            // Both connect outcomes clear scanStarted and rescan after 500 ms through message 1,
            // which also clears the refresh spinner.
            uiHandler.sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onConnectFailed(int result) {
            isRefreshing = false;
            scanStarted = false;
            uiHandler.sendEmptyMessageDelayed(1, 500);
        }
    };

}
