/*
 * Shows the far-field version of the Alexa-ready screen: the device name, sample spoken requests
 * and a themed Next button that opens AlexaFarFieldFragment2. onCreateView inflates the layout
 * once and keeps it in rootView11. It then runs getListView to look up views and fill the device
 * name, getGridView to attach click handlers, and refreshTheme to apply theme colors and texts, in
 * that order. The order matters because the last two use nextButton with no null check.
 * setDeviceInfo should run before onCreateView, because the device name is filled only then. The
 * fromEasylink flag decides which host the next page is placed in.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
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
import com.skin.SkinViews;
import com.galsaza.app.WAApplication;
import com.galsaza.qasplayer.R;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class AlexaFarFieldFragment extends BaseAlexaFragment {
    /**
     * Inflated once and then reused. When the fragment's view is created again, the same tree is
     * returned and its views are looked up, wired and themed again.
     */
    private View rootView11 = null;

    private Resources resources5 = null;


    private Button nextButton = null;
    private TextView titleText;
    private TextView subtitleText;
    private TextView thirdText;
    private TextView fourthText;
    private TextView fifthText;
    private TextView sixthText;
    private TextView deviceNameText=null;
    private ImageView secondImage;
    private ImageView settingsIcon;
    /**
     * Set by the caller through setDeviceInfo and passed unchanged to the next page and the
     * settings screen. deviceItem supplies the names, and frameId is the container used outside
     * the easylink flow.
     */
    DataInfo deviceInfo=null;
    /**
     * True when the page was opened from the easylink device-adding flow, where the host activity
     * is cast to LinkDeviceAddActivity. It is read through initDeezerOptions.
     */
    private boolean fromEasylink = false;
    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public void setFromEasylink(boolean isFromEasylink){
        this.fromEasylink=isFromEasylink;
    }

    /**
     * Returns fromEasylink unchanged. The Next handler uses it to choose how the next page is
     * shown and forwards it to that page.
     */
    public boolean initDeezerOptions() {
        return fromEasylink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView11 == null) {
            rootView11 = inflater.inflate(R.layout.frag_amazon_alexa_login_success_far_filed, null);
        }

        getListView();
        getGridView();
        refreshTheme();
        return rootView11;
    }


    @Override
    public void getListView() {
        resources5 = WAApplication.instance.getResources();

        nextButton = (Button) rootView11.findViewById(R.id.vbtn1);

        settingsIcon = (ImageView) rootView11.findViewById(R.id.alexa_setting);
        deviceNameText = (TextView) rootView11.findViewById(R.id.device_name);


        secondImage = (ImageView) rootView11.findViewById(R.id.vimg2);
        titleText = (TextView) rootView11.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView11.findViewById(R.id.vtxt2);
        thirdText = (TextView) rootView11.findViewById(R.id.vtxt3);
        fourthText = (TextView) rootView11.findViewById(R.id.vtxt4);
        fifthText = (TextView) rootView11.findViewById(R.id.vtxt5);
        sixthText = (TextView) rootView11.findViewById(R.id.vtxt6);
        initPageView(rootView11);

        // The name falls back to ssidName when StringUtils2.isEmpty reports Name empty. For
        // example, Name "" with ssidName "Speaker_A1" shows "Speaker_A1". Nothing is set when
        // deviceInfo or its deviceItem is missing.
        if (deviceInfo != null && deviceInfo.deviceItem != null) {
            String name = deviceInfo.deviceItem.Name;
            if (StringUtils2.isEmpty(name)) {
                name = deviceInfo.deviceItem.ssidName;
            }
            if (deviceNameText != null) {
                SkinViews.setText(deviceNameText, name, 0);
            }
        }

    }

    @Override
    public void getGridView() {

        // Both branches build the same AlexaFarFieldFragment2 carrying deviceInfo and the flag,
        // and differ only in how the page is shown.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In the easylink flow the host is cast to LinkDeviceAddActivity and this page is
                // replaced. Otherwise the new page is added into the container deviceInfo.frameId,
                // so deviceInfo must be non-null on that path.
                if (initDeezerOptions()) {
                    AlexaFarFieldFragment2 fragDeezerOptions = new AlexaFarFieldFragment2();
                    fragDeezerOptions.setDeviceInfo(deviceInfo);
                    fragDeezerOptions.setFromEasylink(initDeezerOptions());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragDeezerOptions, false);

                } else {
                    AlexaFarFieldFragment2 fragDeezerOptions = new AlexaFarFieldFragment2();
                    fragDeezerOptions.setDeviceInfo(deviceInfo);
                    fragDeezerOptions.setFromEasylink(initDeezerOptions());
                    FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, fragDeezerOptions, false);
                }
            }
        });


        // The settings icon may be absent from the layout. The device item is handed over through
        // the static setter before startActivity because the intent itself carries no device data.
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class));
                }
            });
        }
    }

    @Override
    public void refreshTheme() {
        initIHeartRadioOptions();
    }

    /**
     * Themes the sample rows first through openArtist, then sets the two heading texts. fifthText
     * gets its color in openArtist and its text here.
     */
    private void initIHeartRadioOptions() {
        openArtist();
        fifthText.setText(SkinStrings.getString("alexa_Alexa_is_ready"));
        sixthText.setText(SkinStrings.getString("alexa_Here_are_some_of_the_many_things_you_can_ask_Alexa_"));
    }

    private void openArtist() {
        // The shared button drawable is wrapped and then tinted with a two-state color list, so
        // the Next button follows the theme's normal and pressed colors.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinStrings.wrapDrawable(drawable);
        drawable = SkinStrings.tintDrawable(drawable, SkinStrings.createColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        nextButton.setText(SkinStrings.getString("alexa_Next"));
        if (fifthText != null) {
            fifthText.setTextColor(ThemeColors.contentTextColor);
        }
        // Only the first and third sample rows get a theme-tinted background; the second and
        // fourth get text only. A null result from tinting keeps the layout's own background.
        int color = ThemeColors.themeColor;

        if (titleText != null) {
            SkinViews.setText(titleText, SkinStrings.getString("alexa_Alexa__what_s_the_weather_"), 0);
            Drawable drawable3=WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_alexa_a_004);
            drawable3= SkinStrings.tintDrawableWithColor(WAApplication.instance, drawable3, color);
            if (drawable3 != null) {
                titleText.setBackground(drawable3);
            }

        }
        if (subtitleText != null) {
            SkinViews.setText(subtitleText, SkinStrings.getString("alexa_Alexa__play_my_Flash_Briefing_"), 0);
        }
        if (thirdText != null) {
            SkinViews.setText(thirdText, SkinStrings.getString("alexa_Alexa__what_are_some_top_rated_Indian_restaurants_"), 0);
            Drawable drawable3=WAApplication.instance.getResources().getDrawable(R.drawable.sourcemanage_amazon_alexa_002);
            drawable3= SkinStrings.tintDrawableWithColor(WAApplication.instance, drawable3, color);
            if (drawable3 != null) {
                thirdText.setBackground(drawable3);
            }
        }
        if (fourthText != null) {
            SkinViews.setText(fourthText, SkinStrings.getString("alexa_Alexa__set_a_timer_for_20_mins_"), 0);
        }

    }

}
