/*
 * Base for the BLE link set-up pages: it applies the skin background, wires the header back and
 * close buttons, and runs the readiness chain that comes before scanning. ensureLocationReady
 * starts the chain; on SDK 25 and up it first checks location services, with a dialog that opens
 * location settings under request 1259. It then asks for coarse location permission under request
 * 1. Once that is granted, ensureBleReady checks BLE support and the adapter, and enableBluetooth
 * either asks the user to turn Bluetooth on or calls onBleReady directly. The static
 * LinkDeviceAddActivity.linkFlowActive flag gates the Bluetooth step and is cleared after it runs.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.qasplayer.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.LocationUtils2;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

public class BleLinkBaseFragment extends BaseLinkFragment {
    /**
     * Set by subclasses in onCreateView; applyBackground does nothing while it is still null.
     */
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.log("BLE-SETUP", getFragmentName() + "onCreate");
    }

    public void applySkin() {
        applyBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void applyBackground() {
        if (rootView == null) {
            return;
        }
        // The background is replaced only when the skin supplies this drawable; otherwise the
        // layout's own background stays.
        Drawable back = SkinStrings.getDrawable("network_background_n");
        if (back != null) {
            rootView.setBackground(back);
        }
    }

    public void initViews() {
    }

    /** Same as {@link #applySkin()}. */
    public void applyTheme() {
        applySkin();
    }

    /** Binds the header's back button to {@link #onBack()} and its close button to leaving the set-up. */
    public void initHeader(View rootView) {
        View back = rootView.findViewById(R.id.vback);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBack();
                }
            });
        }
        View close = rootView.findViewById(R.id.vclose);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close finishes the whole host activity, leaving every set-up page at once.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    public void setBackVisible(View rootView, boolean visible) {
        View back = rootView.findViewById(R.id.vback);
        if (back != null) {
            // INVISIBLE rather than GONE, so the header keeps its layout space.
            back.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setCloseVisible(View rootView, boolean visible) {
        View close = rootView.findViewById(R.id.vclose);
        if (close != null) {
            close.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Back pressed or the header's back button; pages override it. */
    public void onBack() {
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // Subclasses that call super.onPrevClicked therefore run their onBack override before
        // their own navigation.
        onBack();
    }

    /** Start of this page's log lines. */
    public String getLogPrefix() {
        return getFragmentName();
    }

    /** The phone joined a Wi-Fi network while the page shows. */
    public void onWifiConnected() {
    }

    /** The phone lost Wi-Fi while the page shows. */
    public void onWifiDisconnected() {
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Page visibility drives the Wi-Fi hooks: showing calls onWifiConnected and hiding calls
        // onWifiDisconnected, whatever the actual network state.
        onWifiConnected();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        onWifiDisconnected();
    }

    public void setupListeners() {
    }

    protected void hideSoftKeyboard(View v) {
        if (v == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void ensureLocationReady() {
        // SDK 25 and up check the location services switch before the permission; older versions
        // go straight to the permission step.
        if (Build.VERSION.SDK_INT >= 25) {
            ensureLocationServices(getActivity());
        } else {
            requestLocationPermission();
        }
    }

    public boolean isBluetoothEnabled() {
        if (getActivity() == null) {
            return false;
        }

        // The adapter is read again from BluetoothManager on each call, so the result follows the
        // current system state.
        initBluetoothAdapter();

        if (bluetoothAdapter == null) {
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }

    public void onBleReady() {
    }

    private BluetoothAdapter bluetoothAdapter;

    private void initBluetoothAdapter() {
        // Needs an attached activity; getActivity is dereferenced here without a check.
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    private void ensureBleReady() {
        // Each failed check shows the same failure toast and stops the chain without reaching
        // onBleReady.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            return;
        }

        if (Build.VERSION.SDK_INT < 21) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            return;
        }

        initBluetoothAdapter();
        if (bluetoothAdapter == null) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("content_Fail"));
            return;
        }

        enableBluetooth();
    }

    private void ensureLocationServices(Context context) {
        if (getActivity() == null) {
            return;
        }

        boolean isGpsOn = LocationUtils2.isLocationServiceEnabled(context);
        if (isGpsOn) {
            requestLocationPermission();
        } else {
            showLocationDialog();
        }
    }

    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 here is matched in onRequestPermissionsResult; the Bluetooth enable
            // request also uses 1, but it returns through onActivityResult instead.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },1);
            } else {
                // Permission already held: go straight to the Bluetooth step, but only while the
                // flow flag is set, and clear the flag afterwards so a later call does not repeat
                // it.
                if (getActivity() == null || !LinkDeviceAddActivity.linkFlowActive) {
                    return;
                }

                ensureBleReady();
                LinkDeviceAddActivity.linkFlowActive = false;
            }
        } else {
            // Below Android M, permissions are granted at install, so this takes the same path as
            // an already granted permission.
            if (getActivity() == null || !LinkDeviceAddActivity.linkFlowActive) {
                return;
            }

            ensureBleReady();
            LinkDeviceAddActivity.linkFlowActive = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // A denied or empty result, for example a cancelled request, leaves the chain stopped
            // with no further action.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getActivity() == null || !LinkDeviceAddActivity.linkFlowActive) {
                    return;
                }

                ensureBleReady();
                LinkDeviceAddActivity.linkFlowActive = false;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: Bluetooth enable request, 1259: location settings screen
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth switched on: onBleReady runs on the UI thread. A refusal pops the
                    // fragment back stack instead.
                    getActivity().runOnUiThread(() -> onBluetoothEnabledResult());
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case 1259:
                // Back from location settings the switch is checked again: when on, the chain
                // moves on to the permission step; when still off, it is treated as a back press.
                if (isLocationEnabled(getActivity())) {
                    requestLocationPermission();
                } else {
                    onPrevClicked();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void onBluetoothEnabledResult() {
        if (getActivity() == null) {
            return;
        }

        onBleReady();
    }

    private boolean isLocationEnabled(Context context) {
        if (getActivity() == null) {
            return false;
        }

        return LocationUtils2.isLocationServiceEnabled(context);
    }

    private void enableBluetooth() {
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 brings the user's answer back to case 1 of onActivityResult.
                startActivityForResult(enableBtIntent, 1);
            } else {
                onBleReady();
            }
        }
    }

    public void showLocationDialog() {
        ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
        dialog.hideTitle();
        dialog.setMessage(SkinStrings.getString("Allow the app to access device's location?"));
        dialog.setButtonTexts(SkinStrings.getString("DENY"), SkinStrings.getString("ALLOW"));
        dialog.setOnActionListener(new ConfirmDialog2.DialogActionListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                // Deny is treated as a back press.
                onPrevClicked();
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();

                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1259 matches the settings case in onActivityResult.
                startActivityForResult(intent, 1259);
            }
        });
        dialog.show();
    }
}
