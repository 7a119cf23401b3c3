/*
 * Builds the add-device failure screen shown after a Wi-Fi setup timeout, and offers another way
 * to connect. onCreateView inflates the layout once and then runs initViews, bindListeners and
 * applyStyles in that order. initViews fills the button and title fields that the other two
 * methods read. It also sets the localized texts and hides the shared previous/next bar, so the
 * in-layout buttons drive the flow. bindListeners sends Next to the direct device-selection step,
 * retry to the WPS step, and cancel to navigateBack. applyColors then sets text colors, tints the
 * button backgrounds and tints the failure image.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.connectnetwork;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.BaseLinkFragment;

import config.ThemeColors;

/**
 * 添加设备流程 连接失败
 */
public class DirectFailedFragment2 extends BaseLinkFragment {
    /**
     * Kept across onCreateView calls so the inflated hierarchy is reused rather than inflated
     * again.
     */
    private View rootView = null;
    private TextView titleText = null;
    private TextView connectButton = null;
    private TextView retryButton = null;
    private TextView cancelButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip inflation but still run the three setup methods, so texts, listeners
        // and colors are applied again to the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_failed_new, null);
        }
        // initViews must come first: bindListeners calls setOnClickListener on connectButton and
        // retryButton without null checks, and those fields are only assigned here.
        initViews();
        bindListeners();
        applyStyles();
        bindButtons(rootView);
        return rootView;
    }

    public void initViews() {
        // tip1 gets its text below without a null check, so the layout must provide this view.
        TextView tip1 = (TextView) rootView.findViewById(R.id.tip1);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel_all);
        titleText = rootView.findViewById(R.id.txt_dev_add_failed);
        connectButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryButton = (TextView) rootView.findViewById(R.id.vtxt_retry);
        // The shared bar's labels are still set here, even though the bar is hidden at the end of
        // this method.
        setPrevText(rootView, SkinStrings.getString("adddevice_Retry"));
        setNextText(rootView, SkinStrings.getString("adddevice_Next"));

        setTitle(rootView, SkinStrings.getString("adddevice_Wi_Fi_Setup_Timeout").toUpperCase());
        // Only Next is shown at first; the retry listener set later can only fire if the button is
        // made visible again.
        retryButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        if (titleText != null) {
            titleText.setText(SkinStrings.getString("adddevice_UH_OH_"));
        }
        retryButton.setText(SkinStrings.getString("adddevice_Try_Again"));
        connectButton.setText(SkinStrings.getString("adddevice_Next"));

        if (cancelButton != null) {
            cancelButton.setText(SkinStrings.getString("adddevice_Cancel_setup"));
        }
        tip1.setText(SkinStrings.getString("adddevice_Tap_Next_to_try_an_alternate_way_of_connecting_"));

        // The shared navigation bar is hidden so that the in-layout Next and cancel buttons are
        // the only controls. The title bar stays visible to show the timeout title.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setTitleVisible(rootView, true);
    }

    public void bindListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sets the static flag on LinkDeviceAddActivity before switching steps. The cast
                // requires the host activity to be a LinkDeviceAddActivity.
                LinkDeviceAddActivity.deviceSearchDone = true;
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
            }
        });

        // The cancel view may be absent from the layout, so it gets a listener only when it was
        // found.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }
    }

    public void applyStyles() {
        applyColors();
    }

    /**
     * applyTheme runs first, so the per-view colors set after it win for those views.
     */
    private void applyColors() {
        applyTheme(rootView);

        TextView tip1 = (TextView) rootView.findViewById(R.id.tip1);
        if (tip1 != null) {
            tip1.setTextColor(ThemeColors.primaryTextColor);
        }

        // Each of the five numbered tips gets both its localized text and the tip color. Each one
        // is null-checked because the layout need not contain it.
        TextView tiptvv1 = (TextView) rootView.findViewById(R.id.tiptvv1);
        TextView tiptvv2 = (TextView) rootView.findViewById(R.id.tiptvv2);
        TextView tiptvv3 = (TextView) rootView.findViewById(R.id.tiptvv3);
        TextView tiptvv4 = (TextView) rootView.findViewById(R.id.tiptvv4);
        TextView tiptvv5 = (TextView) rootView.findViewById(R.id.tiptvv5);

        if (tiptvv1 != null) {
            tiptvv1.setTextColor(ThemeColors.tipTextColor);
            tiptvv1.setText(SkinStrings.getString("adddevice_1_Please_make_sure_the_correct_password_is_entered"));
        }

        if (tiptvv2 != null) {
            tiptvv2.setText(SkinStrings.getString("adddevice_2_Please_make_sure_the_device_is_powered_up_completely"));
            tiptvv2.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptvv3 != null) {
            tiptvv3.setText(SkinStrings.getString("adddevice_3_Please_make_sure_the_device_is_close_to_router"));
            tiptvv3.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptvv4 != null) {
            tiptvv4.setText(SkinStrings.getString("adddevice_4_Please_use_the_alternate_way_to_setup_Wi_Fi"));
            tiptvv4.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptvv5 != null) {
            tiptvv5.setTextColor(ThemeColors.tipTextColor);
            tiptvv5.setText(SkinStrings.getString("adddevice_If_failed_again_please_try_direct_connection_mode_"));
        }

        // These five tips only get the tip color; their text is left as it is.
        TextView tiptv1 = (TextView) rootView.findViewById(R.id.tiptv1);
        TextView tiptv2 = (TextView) rootView.findViewById(R.id.tiptv2);
        TextView tiptv3 = (TextView) rootView.findViewById(R.id.tiptv3);
        TextView tiptv4 = (TextView) rootView.findViewById(R.id.tiptv4);
        TextView tiptv5 = (TextView) rootView.findViewById(R.id.tiptv5);

        if (tiptv1 != null) {
            tiptv1.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptv2 != null) {
            tiptv2.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptv3 != null) {
            tiptv3.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptv4 != null) {
            tiptv4.setTextColor(ThemeColors.tipTextColor);
        }

        if (tiptv5 != null) {
            tiptv5.setTextColor(ThemeColors.tipTextColor);
        }

        if (titleText != null) {
            titleText.setTextColor(ThemeColors.primaryTextColor);
        }

        // The button background is wrapped and then tinted with a normal/pressed color list so it
        // changes color when pressed. The tint is applied only if a list was created.
        Drawable drawable = WAApplication.instance.getResources()
                .getDrawable(R.drawable.btn_background);
        Drawable buttonDrawable = SkinStrings.wrapDrawable(drawable);
        ColorStateList sl = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (sl != null) {
            buttonDrawable = SkinStrings.tintWithColorList(buttonDrawable, sl);
        }
        // The check is made on the raw drawable, but the wrapped and possibly tinted
        // buttonDrawable is what gets applied.
        if (drawable != null && connectButton != null) {
            connectButton.setBackground(buttonDrawable);
            connectButton.setTextColor(ThemeColors.primaryTextColor);
        }

        if (cancelButton != null) {
            cancelButton.setTextColor(ThemeColors.accentColor);
        }

        ImageView failed = (ImageView) rootView.findViewById(R.id.img_failed);
        // The failure illustration is tinted with the accent color and set only when both the
        // drawable and the image view exist.
        Drawable failedDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.deviceaddflow_addfail_001_an_2);
        failedDrawable = SkinStrings.tintDrawable(WAApplication.instance, failedDrawable, ThemeColors.accentColor);
        if (failedDrawable != null && failed != null) {
            failed.setImageDrawable(failedDrawable);
        }
        // The retry button loads and wraps its own background rather than reusing buttonDrawable.
        // Here the tint is applied without the null check used for Next.
        drawable = WAApplication.instance.getResources()
                .getDrawable(R.drawable.btn_background);
        drawable = SkinStrings.wrapDrawable(drawable);
        sl = SkinStrings.createColorStateList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        drawable = SkinStrings.tintWithColorList(drawable, sl);
        if (retryButton != null && drawable != null) {
            retryButton.setBackground(drawable);
            retryButton.setTextColor(ThemeColors.secondaryButtonTextColor);
        }
    }

    /**
     * Both bar callbacks only defer to BaseLinkFragment; the bar itself is hidden in initViews.
     */
    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }
}
