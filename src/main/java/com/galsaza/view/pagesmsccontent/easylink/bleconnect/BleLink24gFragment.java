/*
 * Reminds the user that the phone must be on 2.4 GHz Wi-Fi rather than 5 GHz before BLE setup. The
 * view is inflated once and kept in rootView, while its views, listeners and theme are set up
 * again on every onCreateView. Next moves the hosting LinkDeviceAddActivity to its LINK_BLE_WPS
 * step, but only once coarse location permission is granted. Back returns to the device search
 * step when the static fromLinkLoader flag is set, and otherwise closes the activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.bleconnect;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class BleLink24gFragment extends BleSetupBaseFragment {
    private View rootView = null;
    private Button nextButton = null;
    TextView step1Text;
    TextView step2Text;
    ImageView guideImage;
    /**
     * Taken from the application instance when the fragment is constructed, so it does not depend
     * on the fragment being attached.
     */
    Resources resources = WAApplication.instance.getResources();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing rootView keeps the same view tree across onCreateView calls, and initViews looks
        // up and rebinds the same child views each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ble_link_24g, null);
        }

        initViews();
        bindListeners();
        initTheme();
        return rootView;
    }

    public void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);
        step1Text = (TextView) rootView.findViewById(R.id.vtxt1);
        step2Text = (TextView) rootView.findViewById(R.id.vtxt2);
        guideImage = (ImageView) rootView.findViewById(R.id.vimg);

        nextButton.setText(SkinStrings.getString("adddevice_Next"));


        step1Text.setText(SkinStrings.getString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        step2Text.setText(SkinStrings.getString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        // Only a non-null skin drawable replaces the image background, so the layout's own image
        // stays when the skin has none.
        Drawable d = SkinStrings.loadDrawable(WAApplication.instance, 0, "deviceaddflow_001");
        if (d != null)
            guideImage.setBackgroundDrawable(d);

        String title = SkinStrings.getString("adddevice_Add_Device");
        title = title.toUpperCase();
        setTitle(rootView, title);

        setNextVisibleOrInvisible(rootView, false);
        setPrevVisibleOrInvisible(rootView, true);
        setTitleVisible(rootView, true);

        // The shared header buttons are wired here, so they are bound again whenever initViews
        // runs.
        bindButtons(rootView);
    }

    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                // Permission is only checked here, not requested; without it a toast asks the user
                // to enable location and the step does not advance.
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("Please open location permissions"));
                    return;
                }
                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE_WPS);
            }
        });

    }

    public void initTheme() {
        applyTheme();
    }

    public void applyTheme() {
        applyTheme(rootView);

        Drawable source = resources.getDrawable(R.drawable.btn_background);
        Drawable d1 = SkinStrings.wrapDrawable(source);
        // The wrapped button background is tinted with the normal and highlight colours; when no
        // colour list is produced, the untinted wrapped drawable is used.
        ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonHighlightColor);
        if (csl != null) {
            d1 = SkinStrings.tintDrawable(d1, csl);
        }
        if (source != null && nextButton != null) {
            nextButton.setBackground(d1);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (step1Text != null)
            step1Text.setTextColor(ThemeColors.contentTextColor);
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        if (LinkDeviceAddActivity.fromLinkLoader) {
            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            activity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        } else {
            getActivity().finish();
        }
    }

}
