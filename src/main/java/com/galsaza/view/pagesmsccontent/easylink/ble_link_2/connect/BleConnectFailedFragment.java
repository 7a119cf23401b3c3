/*
 * Shows the failure page of the BLE link set-up after a connection attempt fails. onCreateView
 * inflates the layout, initViews fills the texts and fetches the activity's BleManager,
 * setupListeners wires the controls, and applySkin colours them. The retry button and the back
 * path both go through onPrevClicked, which opens a PasswordInputFragment for the stored device.
 * Continue disconnects and jumps to direct device selection, and the tip text opens
 * FeedbackActivity. setErrorMessage has to be called before the view is created, because initViews
 * reads the message once.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.ble.manager.BleManager;
import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FeedbackActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class BleConnectFailedFragment extends BleLinkBaseFragment {
    ImageView iconBgView, iconView;
    TextView titleView, subtitleView, tipView;
    Button retryButton, continueButton;

    BleManager deviceController;
    BluetoothDevice bluetoothDevice;
    /**
     * Defaults to empty, so the subtitle shows blank text rather than null when no message was
     * set.
     */
    private String errorMessage = "";

    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    public void setBluetoothDevice(BluetoothDevice device1) {
        bluetoothDevice = device1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.frag_blelink2_connect_failed, null);
        // initViews must run first: setupListeners and applySkin use the views it finds, and the
        // base background step needs rootView set.
        initViews();
        setupListeners();
        applySkin();
        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();

        iconBgView = (ImageView) rootView.findViewById(R.id.iv_icon_bg);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        titleView = (TextView) rootView.findViewById(R.id.tv_info1);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_info2);
        tipView = (TextView) rootView.findViewById(R.id.tv_info3);
        retryButton = (Button) rootView.findViewById(R.id.btn_try);
        continueButton = (Button) rootView.findViewById(R.id.btn_continue);
        titleView.setText(SkinStrings.getString("newble_032"));
        subtitleView.setText(errorMessage);
        tipView.setText(SkinStrings.getString("newble_033"));
        retryButton.setText(SkinStrings.getString("newble_006"));
        continueButton.setText(SkinStrings.getString("newble_013"));

        // Fetched only when not already set; the cast requires the host activity to be a
        // LinkDeviceAddActivity.
        if (deviceController == null) {
            deviceController = ((LinkDeviceAddActivity) getActivity()).getLinkManager();
        }
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevClicked();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the current BLE link, when a controller was found, before moving to device
                // selection.
                if (deviceController != null) {
                    deviceController.disconnect();
                }
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }

                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void applySkin() {
        super.applySkin();

        applyTextColors();
        applyRetryButtonBackground();
        applyContinueButtonBackground();
    }

    private void applyTextColors() {
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.primaryTextColor);
        }
        if (subtitleView != null) {
            subtitleView.setTextColor(ThemeColors.primaryTextColor);
        }
        if (tipView != null) {
            tipView.setTextColor(ThemeColors.highlightTextColor);
        }
        if (retryButton != null) {
            retryButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (continueButton != null) {
            continueButton.setTextColor(ThemeColors.highlightTextColor);
        }
    }

    private void applyRetryButtonBackground() {
        // Both buttons use the same normal and pressed tint and differ only in base drawable; when
        // no tint list is produced, the untinted wrapped drawable is used.
        ColorStateList tintColors = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable d = SkinStrings.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (tintColors != null) {
            d = SkinStrings.tintDrawable(d, tintColors);
        }
        if (d != null && retryButton != null) {
            // Sizes the drawable to its minimum width and height before it becomes the button
            // background.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            retryButton.setBackground(d);
        }
    }

    private void applyContinueButtonBackground() {
        ColorStateList tintColors = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable d = SkinStrings.wrapDrawable(getResources().getDrawable(R.drawable.btn_background2));
        if (tintColors != null) {
            d = SkinStrings.tintDrawable(d, tintColors);
        }
        if (d != null && continueButton != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            continueButton.setBackground(d);
        }
    }

    @Override
    public void onPrevClicked() {
        // The base onPrevClicked runs the onBack hook first, then this page replaces itself with
        // the password page.
        super.onPrevClicked();

        if (getActivity() == null) {
            return;
        }

        PasswordInputFragment fragment = new PasswordInputFragment();
        // Passes the device given to setBluetoothDevice, which is null if it was never set.
        fragment.setDevice(bluetoothDevice);
        fragment.setReturnToSearch(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
    }
}
