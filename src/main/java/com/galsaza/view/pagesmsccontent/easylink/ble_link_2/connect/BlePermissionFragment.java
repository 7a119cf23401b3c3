/*
 * Shows the page that asks the user to turn on Bluetooth during BLE link set-up. No control on the
 * page turns it on; instead onResume checks the adapter each time the page comes to the
 * foreground. Once Bluetooth is enabled and the user returns, the page is replaced by
 * BleSearchingFragment. Back finishes the activity when devices are already registered and
 * otherwise returns to the device search step.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.log.AppLogger;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class BlePermissionFragment extends BleLinkBaseFragment {
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_bt_permission, null);
        initViews();
        setupListeners();
        applySkin();
        bindButtons(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first display, so when Bluetooth is already on this
        // page is passed over at once.
        if (isBluetoothEnabled()) {
            AppLogger.log("BLE-SETUP", getFragmentName() + " BLE Enable");

            BleSearchingFragment fragment = new BleSearchingFragment();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment,true);
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        titleView = (TextView) rootView.findViewById(R.id.tv_info1);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_info2);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        titleView.setText(SkinStrings.getString("newble_003"));
        subtitleView.setText(SkinStrings.getString("newble_004"));

        // Header state: next hidden, title and previous shown.
        setNextVisibleOrInvisible(rootView, false);
        setTitleVisible(rootView, true);
        setPrevVisibleOrInvisible(rootView, true);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void applySkin() {
        super.applySkin();

        applyInfoTextColors();
    }

    private void applyInfoTextColors() {
        titleView.setTextColor(ThemeColors.primaryTextColor);
        subtitleView.setTextColor(ThemeColors.secondaryTextColor);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();

        // With registered devices, back closes the whole set-up; with none, it goes to the search
        // step.
        if (DeviceRegistry.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }
}
