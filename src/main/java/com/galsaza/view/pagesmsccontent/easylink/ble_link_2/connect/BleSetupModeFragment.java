/*
 * First page of the BLE link flow: it shows instructions and a next button that opens
 * BleSearchingFragment when Bluetooth is on, or BlePermissionFragment when it is off. Going back
 * either closes the whole activity, when DeviceRegistry already holds devices, or sends the
 * activity to its LINK_DEVICES_SEARCH step. Navigation goes through casts to
 * LinkDeviceAddActivity, so this fragment must be hosted by it. The views must be found in
 * initViews before setupListeners attaches the click handler, or nextButton would still be null.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class BleSetupModeFragment extends BleLinkBaseFragment {

    ImageView iconView;
    TextView infoView;
    Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_setup_mode, null);
        initViews();
        setupListeners();
        applyTheme();
        // bindButtons runs last, after the views, listeners and colors are in place.
        bindButtons(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ensureLocationReady();
    }


    @Override
    public void initViews() {
        super.initViews();
        iconView = rootView.findViewById(R.id.iv_icon);
        infoView = rootView.findViewById(R.id.tv_info1);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setText(SkinStrings.getString("newble_002"));
        infoView.setText(SkinStrings.getString("newble_001"));
        // Passes false for the next control and true for the title and the previous control; this
        // page moves forward through its own nextButton.
        setNextVisibleOrInvisible(rootView, false);
        setTitleVisible(rootView, true);
        setPrevVisibleOrInvisible(rootView, true);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bluetooth state is read when the button is clicked, not when the page opens, so
                // turning Bluetooth on after arriving here is honored.
                if (isBluetoothEnabled()) {
                    initBluetoothAdapter();
                } else {
                    BlePermissionFragment fragment = new BlePermissionFragment();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyBackground();
    }

    private void applyBackground() {
        if (infoView != null) {
            infoView.setTextColor(ThemeColors.textPrimary);
        }
        if (nextButton != null) {
            nextButton.setTextColor(ThemeColors.textPrimary);
        }
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        // With devices already registered, back leaves the add flow entirely. Otherwise the
        // activity switches to its search step. Only the first branch checks for a null activity.
        if (DeviceRegistry.getInstance().hasDevices()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
    }

    /**
     * Builds a new BleSearchingFragment each time, so every press starts a fresh searching page
     * with an empty result map.
     */
    private void initBluetoothAdapter() {
        BleSearchingFragment fragment = new BleSearchingFragment();
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
    }


}
