/*
 * Shows the Wi-Fi band check step of the device-adding flow: a hint to join a 2.4G network, a
 * note, an image and a Next button. onCreateView reuses one inflated root, then loadModels finds
 * the views and fills skin strings and the title bar, bindListeners wires Next, and refreshTheme
 * tints the button and the hint text. Next and Prev defer to the optional listener fields when
 * set; otherwise they drive the hosting LinkDeviceAddActivity, where Next moves to the direct
 * device list step and Prev finishes the activity. The static LinkDeviceAddActivity.fromLinkLoader
 * flag hides Prev and blocks that finish.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct24g;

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

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct.EasyLinkBaseFragment;

import config.ThemeColors;

public class Direct24GFragment extends EasyLinkBaseFragment {

    /**
     * Kept across onCreateView calls so the layout is inflated once per fragment instance; later
     * calls rebind and re-theme the same views.
     */
    private View rootView = null;
    private Button nextButton = null;
    TextView hintText;
    TextView noteText;
    ImageView imageView;
    /**
     * When set, these replace the default Next and Prev behaviour; the default paths run only
     * while they are null.
     */
    private View.OnClickListener nextClickListener;
    private View.OnClickListener prevClickListener;

    Resources resources = WAApplication.instance.getResources();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_2_4g, null);
        }
        loadModels();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    public void loadModels() {
        nextButton = (Button) rootView.findViewById(R.id.vnext);
        hintText = (TextView) rootView.findViewById(R.id.vtxt1);
        noteText = (TextView) rootView.findViewById(R.id.vtxt2);
        imageView = (ImageView) rootView.findViewById(R.id.vimg);

        nextButton.setText(SkinStrings.getString("adddevice_Next"));
        hintText.setText(SkinStrings.getString("adddevice_Make_sure_your_phone_is_connected_to_2_4G_Wi_Fi__not_5G_"));
        noteText.setText(SkinStrings.getString("adddevice_Not_sure_what_you_re_currently_using__Refer_to_your_router_s_user_guide_for_more_info_"));

        // The image is set only when the skin supplies this drawable; otherwise the layout's own
        // background stays.
        Drawable gif = SkinStrings.getDrawable(WAApplication.instance, 0, "deviceaddflow_001");
        if (gif != null) {
            imageView.setBackgroundDrawable(gif);
        }

        String strAddDevice = SkinStrings.getString("adddevice_Add_Device");
        // The title is shown in upper case, e.g. a value of "Add Device" becomes "ADD DEVICE".
        strAddDevice = strAddDevice.toUpperCase();
        this.setTitle(rootView, strAddDevice);

        this.setNextVisibleOrInvisible(rootView, false);

        // Prev is shown only when the flow was not opened from the link loader and no custom Prev
        // listener exists; in every other case it is hidden.
        if (!LinkDeviceAddActivity.fromLinkLoader && prevClickListener == null) {
            this.setPrevVisibleOrInvisible(rootView, true);
        } else {
            this.setPrevVisibleOrInvisible(rootView, false);
        }
        this.setTitleVisible(rootView, true);
        this.bindButtons(rootView);

    }

    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks are ignored once the fragment is detached or hosted elsewhere, which also
                // keeps the cast below valid.
                if (getActivity() == null || !(getActivity() instanceof LinkDeviceAddActivity)) {
                    return;
                }
                if (nextClickListener != null) {
                    nextClickListener.onClick(nextButton);
                    return;
                }
                ((LinkDeviceAddActivity) getActivity()).goToStepAndStack(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_DEVICE_LIST, false);

            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    public void applyTheme() {

        applyTheme(rootView);

        // The button background is wrapped and then tinted with a normal/pressed colour list when
        // the skin can build one; nothing is applied to the button if the base drawable is
        // missing.
        Drawable tmp = resources.getDrawable(R.drawable.btn_background);
        Drawable drawable = SkinStrings.wrapDrawable(tmp);
        ColorStateList csl = SkinStrings.createColorStateList(ThemeColors.buttonBackgroundColor, ThemeColors.buttonPressedColor);
        if (csl != null) {
            drawable = SkinStrings.tintDrawable(drawable, csl);
        }
        if (tmp != null && nextButton != null) {
            nextButton.setBackground(drawable);
            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
        if (hintText != null) {
            hintText.setTextColor(ThemeColors.primaryTextColor);
        }
    }


    @Override
    public void onPrevClicked() {
        // Base handling runs first, then either the custom listener gets the Prev view or, outside
        // the link loader flow, the activity is finished.
        super.onPrevClicked();
        if (prevClickListener != null) {

            prevClickListener.onClick(rootView.findViewById(R.id.veasy_link_prev));
        } else {
            if (!LinkDeviceAddActivity.fromLinkLoader && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

}
