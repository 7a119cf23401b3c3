/*
 * Runs a Bluetooth LE scan when the base fragment reports Bluetooth ready, collects each device
 * found by its address, and then moves on to either the device list or the no-device page. The
 * scanner comes from the host LinkDeviceAddActivity, so this fragment only works inside that
 * activity. onResume sets the flow flag and calls ensureLocationReady; the scan itself starts only
 * from onBleReady. Results collect in one map that is written by the scan callbacks and read by
 * the hand-off step, and both the finished and failed callbacks lead to that same hand-off.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.config.ScanConfig;
import com.zentalia.ble.manager.BleManager;
import com.zentalia.ble.manager.ScanResultListener;
import com.zentalia.ble.device.BleDevice2;
import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.ConcurrentHashMap;

import config.ThemeColors;

public class BleSearchingFragment extends BleLinkBaseFragment {

    TextView labelView;
    ImageView iconView;
    BleManager scanner;
    /**
     * Keyed by device address, so repeated reports of one device replace its entry instead of
     * adding another. This same map instance is passed to DeviceListFragment.
     */
    private ConcurrentHashMap<String, BleDevice2> scanResults = new ConcurrentHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up first because setupListeners and applyTheme work on the fields that
        // initViews fills.
        rootView = inflater.inflate(R.layout.frag_blelink2_searching, null);
        initViews();
        setupListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag on the activity is set again on every resume, before the location check
        // runs.
        LinkDeviceAddActivity.linkFlowActive = true;
        ensureLocationReady();
    }

    @Override
    public void initViews() {
        super.initViews();
        iconView = rootView.findViewById(R.id.iv_search_icon);
        labelView = rootView.findViewById(R.id.tv_search_label);
        labelView.setText(SkinStrings.getString("newble_005"));
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyBackground();
    }

    private void applyBackground() {
        if (labelView != null) {
            labelView.setTextColor(ThemeColors.textPrimary);
        }
    }


    @Override
    public void onBleReady() {
        super.onBleReady();
        // The scanner is fetched from the activity once and reused by later onBleReady calls.
        if (scanner == null) {
            scanner = ((LinkDeviceAddActivity)getActivity()).getLinkManager();
        }
        AppLogger.log("BLE-SETUP", getFragmentName() + " start scan ble...");
        // The timeout of 5 is set on the scanner before scan is called, so every scan started here
        // uses it.
        ScanConfig scanConfig = new ScanConfig.Builder().setTimeout(5).build();
        scanner.setConfig(scanConfig);
        scanner.scan(new ScanResultListener() {
            @Override
            public void onConnected() {
                // The end of the scan leads to the same hand-off as a failure, so the results
                // already collected decide the next page.
                AppLogger.log("BLE-SETUP", "ble scan finished.");
                initBluetoothAdapter();
            }

            @Override
            public void onConnectFailed(int errorCode) {
                // The error code is not used; devices collected before the failure still lead to
                // the list page.
                AppLogger.log("BLE-SETUP", "ble scan failed.");
                initBluetoothAdapter();
            }

            @Override
            public void onScanResult2(BleDevice2 result) {
                AppLogger.log("BLE-SETUP", "ble scan result add ++");
                scanResults.put(result.getAddress(), result);
            }

        });
    }

    // Shows the found devices, or the no-device page when the scan found none.
    private void initBluetoothAdapter() {
        // Scan callbacks can arrive after the fragment has left its activity; calling
        // replaceFragment on a null activity would throw.
        if (getActivity() == null) {
            return;
        }
        // For example, two distinct addresses give a map of size 2 and the list page, while an
        // empty map gives the no-device page.
        if (scanResults != null && scanResults.size() > 0) {
            DeviceListFragment fragment = new DeviceListFragment();
            fragment.setScannedDevices(scanResults);
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
        } else {
            NoDeviceFragment fragment = new NoDeviceFragment();
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);

        }
    }


}
