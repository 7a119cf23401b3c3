/*
 * Shows a no-device-found screen with an icon, three lines of skinned text and a retry button.
 * Retry and back both replace this page with a new BleSetupModeFragment through the host
 * LinkDeviceAddActivity. Applying the theme tints the retry button's background. onCreateView
 * finds the views first because setupListeners and applyTheme both use them.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_2.connect;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class NoDeviceFragment extends BleLinkBaseFragment {
    ImageView backgroundIcon;
    ImageView icon;
    TextView titleView;
    TextView messageView;
    TextView hintView;
    Button retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_blelink2_no_device, null);

        initViews();
        setupListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void initViews() {
        super.initViews();

        backgroundIcon = (ImageView) rootView.findViewById(R.id.iv_icon_bg);
        icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        retryButton = (Button) rootView.findViewById(R.id.btn_try);
        titleView = (TextView) rootView.findViewById(R.id.tv_info1);
        messageView = (TextView) rootView.findViewById(R.id.tv_info2);
        hintView = (TextView) rootView.findViewById(R.id.tv_info3);

        // These views are used without null checks, so the layout must contain every one of these
        // ids.
        retryButton.setText(SkinStrings.getString("newble_006"));
        titleView.setText(SkinStrings.getString("newble_007"));
        messageView.setText(SkinStrings.getString("newble_008"));
        hintView.setText(SkinStrings.getString("newble_009"));


    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry leaves this page for the setup-mode page instead of scanning again here.
                applyBackground();
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        initBluetoothAdapter();
    }

    @Override
    public void onBack() {
        super.onBack();
        applyBackground();
    }

    /**
     * Replaces this page with a new setup-mode page. Retry and back both call it, so both lead to
     * the same place.
     */
    private void applyBackground() {
        BleSetupModeFragment fragment = new BleSetupModeFragment();
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
    }

    /**
     * Tints the retry button with a state list that uses the button colour when enabled and the
     * disabled colour otherwise. Tinting is skipped if no colour list comes back, and nothing is
     * applied if the drawable or the button is null.
     */
    private void initBluetoothAdapter() {
        int checkedColor = ThemeColors.buttonColor;
        int unCheckedColor = ThemeColors.buttonDisabledColor;

        ColorStateList colorStateList = SkinStrings.createColorList(checkedColor, unCheckedColor);
        Drawable drawable = SkinStrings.wrapDrawable(getResources().getDrawable(R.drawable.btn_background));
        if (null != colorStateList) {
            drawable = SkinStrings.tintDrawable(drawable, colorStateList);
        }
        if (null != drawable && null != retryButton) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            retryButton.setBackground(drawable);
            retryButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }
}
