/*
 * Prepares the BLE setup step. It shows the WPS instruction with an animation and asks for coarse
 * location permission. Only once that permission is held does it look up the Bluetooth adapter and
 * show the adapter's on/off state in the Next button label. A receiver is registered in onCreate
 * and unregistered in onDestroy; it calls updateBluetoothState whenever Bluetooth reaches on or
 * off, which keeps bluetoothEnabled current while the page is shown. On API 25 and up, onResume
 * switches between the instruction box and a GPS panel whose button opens the location settings.
 * nextStep decides where to go: it shows a toast without permission, opens Bluetooth settings when
 * Bluetooth is off, and otherwise replaces this page with BleDeviceListFragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skin.SkinStrings;
import com.skin.font.FontConfig;
import com.skin.font.FontManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.wps.WpsAnimation;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

/**
 * BLE配网准备界面：检查位置权限、GPS和蓝牙状态
 */
public class BleWpsFragment extends BleSetupBaseFragment {

    ImageView tipImage;

    private View rootView = null;

    private TextView hintText;
    private ImageView boxImage;
    private AnimationDrawable loadingAnimation;
    private Button nextButton;

    /**
     * Holds the result of the last updateBluetoothState call. It stays false while no adapter has
     * been found, so nextStep then sends the user to Bluetooth settings instead of the device
     * list.
     */
    private boolean bluetoothEnabled;

    /**
     * Assigned only by initBluetooth, which runs only after location permission is known to be
     * held. While it is null, updateBluetoothState does nothing.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set true when permission is already held, when it is granted through the dialog, or below
     * API 23. nextStep refuses to continue while it is false.
     */
    private boolean locationPermissionGranted;

    private Button gpsButton = null;

    private TextView gpsHintText = null;

    private FrameLayout contentBox;

    private View gpsLayout;

    // 状态改变广播
    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also lists Wi-Fi and connectivity actions. Only the Bluetooth state
            // change is acted on here; the other actions pass through with no effect.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which matches neither case below. Only the final
                // on and off states refresh the UI; the turning-on and turning-off states are
                // ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // 蓝牙状态
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_OFF:
                        // Early broadcasts are harmless. updateBluetoothState touches nextButton
                        // only when bluetoothAdapter is set, and that happens only after initViews
                        // has found the button.
                        updateBluetoothState();
                        break;
                }
            }
        }
    };


    /**
     * The receiver is registered here, before any view exists, and stays registered until
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册状态变化广播
        registerStateReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 刷新GPS状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Runs on every resume, so coming back from the location settings screen re-evaluates
            // GPS. Below API 25 the panel visibility is never changed by this fragment.
            refreshGpsState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached and reused if the view is recreated. initViews, setListeners
        // and applyTheme still rerun each time, so the permission check and Bluetooth lookup
        // repeat as well.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_wps, null);
        }


        initViews();
        setListeners();
        applyTheme();

        scanQrCodeAuth(rootView);
        scanQrCodeSetting(rootView, true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters, against the activity, the receiver that onCreate registered.
        unregisterStateReceiver();
        super.onDestroy();
    }

    public void initViews() {

        setPrevVisibleOrInvisible(rootView, false);
        setTitle(rootView, SkinStrings.getString("adddevice_Press_to_Enter_Setup_Mode"));

        hintText = (TextView) rootView.findViewById(R.id.vezlink_wps_hinta);
        boxImage = (ImageView) rootView
                .findViewById(R.id.vezlink_wps_boxa);

        nextButton = (Button) rootView.findViewById(R.id.next);

        contentBox = rootView.findViewById(R.id.vcontent_box);
        gpsLayout = rootView.findViewById(R.id.rl_gps);

        tipImage = (ImageView) rootView.findViewById(R.id.tip1);

        gpsButton = rootView.findViewById(R.id.btn_gps);
        gpsHintText = rootView.findViewById(R.id.tv_gps_hint);
        if (gpsButton != null) {
            gpsButton.setText(SkinStrings.getString("adddevice_Settings"));
        }
        if (gpsHintText != null) {
            gpsHintText.setText(SkinStrings.getString("adddevice_Please_turn_on_GPS_in_your_phone_settings_first__then_return_to_this_app_"));
        }


        // WPS步骤提示词
        if (hintText != null) {
            hintText.setText(SkinStrings.getString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
            hintText.setTextColor(ThemeColors.textColorPrimary);
        }

        if (nextButton != null) {
            nextButton.setText(SkinStrings.getString("adddevice_Next"));
            nextButton.setBackground(SkinStrings.getButtonBackground());
        }
        // Needs boxImage and tipImage, so it has to run after the lookups above.
        showLoadingAnimation();

        // Runs last because, when permission is already held, initBluetooth is reached
        // synchronously and sets nextButton's label. That button must already be assigned.
        requestLocationPermission();

    }

    public void setListeners() {
        nextButton.setOnClickListener(view -> onNextClicked(view));

        if (gpsButton != null) {
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system location settings. When the user returns, onResume calls
                    // refreshGpsState to update the panel.
                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    startActivity(intent);
                }
            });
        }
    }

    private void onNextClicked(View view) {
        nextStep();
    }

    public void applyTheme() {
        if (gpsHintText != null) {
            FontManager.getInstance().setTypeface(gpsHintText, FontConfig.getInstance().getDefaultFont());
        }
        if (gpsHintText != null) {
            gpsHintText.setTextColor(ThemeColors.textColorPrimary);
        }
        if (gpsButton != null) {
            gpsButton.setTextColor(ThemeColors.buttonTextColor);
            Drawable drawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
            Drawable drawableBtn = SkinStrings.tintDrawable(drawable, SkinStrings.createColorStateList(ThemeColors.buttonBackgroundNormal, ThemeColors.buttonBackgroundPressed));
            gpsButton.setBackground(drawableBtn);
        }
    }

    /**
     * Shows the GPS panel and hides the instruction box when GPS is off, and does the reverse when
     * it is on, with the title matching. gpsLayout and contentBox are used unchecked, so initViews
     * must have run. The returned flag is unused by onResume, its only caller.
     */
    private boolean refreshGpsState() {
        boolean gpsEnabled = isGpsEnabled(getActivity());
        if (gpsEnabled) {
            gpsLayout.setVisibility(View.INVISIBLE);
            contentBox.setVisibility(View.VISIBLE);
            String title = SkinStrings.getString("adddevice_Press_to_Enter_Setup_Mode");
            setTitle(rootView, title);
        } else {
            gpsLayout.setVisibility(View.VISIBLE);
            contentBox.setVisibility(View.INVISIBLE);
            setTitle(rootView, SkinStrings.getString("adddevice_Turn_on_GPS"));
        }
        return gpsEnabled;
    }

    public void showLoadingAnimation() {
        if (rootView == null) return;

        stopAnimTip(rootView);

        loadingAnimation = WpsAnimation.loadWpsAnimation();
        // A null animation leaves boxImage unchanged and nothing is started.
        if (loadingAnimation != null) {
            boxImage.setImageDrawable(loadingAnimation);
            loadingAnimation.start();
        }

        if (tipImage != null) {
            tipImage.setVisibility(View.VISIBLE);
            Drawable drawable = SkinStrings.getDrawableByName("deviceaddflow_passwordinput_001_an");
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tipImage.setImageDrawable(drawable);
            }

        }
    }

    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() == null) {
            return;
        }
        // 退出添加设备流程
        if (LinkDeviceAddActivity.fromLinkLoader) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void nextStep() {
        super.nextStep();

        // The animation is stopped and released before the permission and Bluetooth checks. It
        // therefore stays stopped even when a failed check keeps the user on this page.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
            System.gc();
        }

        if (getActivity() == null) {
            return;
        }

        // Permission is checked first. Without it, initBluetooth has never run, so
        // bluetoothEnabled would still be false and would wrongly point to Bluetooth settings.
        if (!locationPermissionGranted) {
            WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Please open location permissions"));
            AppLogger.INSTANCE.log("BLE-SETUP", "\u6ca1\u6709\u5f00\u542f\u4f4d\u7f6e\u6743\u9650");
            return;
        }

        if (bluetoothEnabled) {
            // 下一步
            BleDeviceListFragment scanFragment = new BleDeviceListFragment();
            // The cast assumes the host is LinkDeviceAddActivity. replaceFragment with true swaps
            // in the device scan page.
            LinkDeviceAddActivity linkActivity = (LinkDeviceAddActivity) getActivity();
            linkActivity.replaceFragment(scanFragment, true);
        } else {
            // 没有开启蓝牙，就去打开蓝牙设置页面
            getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    /**
     * Both branches also relabel nextButton. For example, if Bluetooth is switched off on this
     * page, the broadcast arrives, the flag becomes false and the label changes; a Next tap then
     * opens Bluetooth settings.
     */
    private void updateBluetoothState() {
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                // 已开启
                bluetoothEnabled = true;
                nextButton.setText(SkinStrings.getString("adddevice_Next"));
            } else {
                // 未开启
                bluetoothEnabled = false;
                nextButton.setText(SkinStrings.getString("BLE_Turn_on_bluetooth"));
            }
        }
    }

    /**
     * Shows a "Fail" toast when the phone lacks BLE or has no adapter, and returns silently below
     * API 21. In these cases this call assigns no adapter and leaves the button label unchanged.
     */
    private void initBluetooth() {
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getActivity(), SkinStrings.getString("Fail"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (getActivity() == null) {
            return;
        }
        BluetoothManager btManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = btManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity(), SkinStrings.getString("Fail"), Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查是否开启蓝牙
        updateBluetoothState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 66 pairs with the request in requestLocationPermission. Any other code is
        // ignored.
        switch (requestCode) {
            case 66: {
                // An empty results array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                    if (getActivity() != null)
                        initBluetooth();
                } else {
                    AppLogger.INSTANCE.log("BLE-SETUP", "\u6ca1\u6709\u5f00\u542f\u4f4d\u7f6e\u6743\u9650.");
                    // 没有开启位置权限
                    locationPermissionGranted = false;
                }
                return;
            }
        }
    }

    /**
     * 请求位置权限
     */
    private void requestLocationPermission() {
        // Below API 23 location permission is granted at install, so it is treated as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 位置权限申请
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult, which continues with
                // initBluetooth if the permission is granted.
                this.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        66);
            } else {
                // 具有权限，直接初始化蓝牙
                locationPermissionGranted = true;
                if (getActivity() != null)
                    initBluetooth();
            }
        } else {
            // 低版本无需动态申请位置权限
            locationPermissionGranted = true;
            if (getActivity() != null)
                initBluetooth();
        }
    }

    /**
     * Stops registerStateReceiver from registering the receiver twice. It also lets
     * unregisterStateReceiver skip the call when nothing was registered.
     */
    private boolean receiverRegistered = false;

    private void registerStateReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the activity rather than the fragment, so onDestroy must unregister it
            // from the same activity.
            getActivity().registerReceiver(stateReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterStateReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }

}
